package standin.shadow;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Host stand-in: AsyncQueryHandler as a device runs it. Robolectric's own shadow runs a query at
 * once inside startQuery and calls onQueryComplete before startQuery returns; on a device the query
 * runs on the handler's worker thread and its answer comes later through the caller's looper (a
 * loading dialog shown right after startQuery is then closed by the answer). With this one the
 * framework's code runs. Registered in robolectric.properties.
 */
@Implements(AsyncQueryHandler.class)
public class ShadowAsyncQueryHandlerDevice {
}
