package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social SDK's error (the SDK is served by no registry). The stand-in
 * sign-in never fails, so none is raised.
 */
public class SocializeException extends Exception {
}
