/*
 * Work that MyAsyncTask runs off the main thread, producing its result.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask;

/**
 * 后台线程中执行的任务
 */
public interface IDoInBackground<Params, Result> {
    Result doInBackground(Params... params);
}
