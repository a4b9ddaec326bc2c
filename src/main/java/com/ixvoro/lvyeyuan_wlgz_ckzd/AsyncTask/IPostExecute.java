/*
 * Receives MyAsyncTask's result on the main thread once the background work ends.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask;

/**
 * 任务完成后在主线程中执行
 */
public interface IPostExecute<Result> {
    void onPostExecute(Result result);
}
