package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA statistics SDK's start-up error (the SDK is served by no registry).
 * The stand-in always starts, so none is raised.
 */
public class MtaSDkException extends Exception {
}
