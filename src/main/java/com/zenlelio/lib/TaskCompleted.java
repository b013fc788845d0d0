/*
 * Callback that receives true or false when a SocketAsyncTask finishes.
 */
package com.zenlelio.lib;

public interface TaskCompleted {

    void onTaskComplete(Boolean result);

}
