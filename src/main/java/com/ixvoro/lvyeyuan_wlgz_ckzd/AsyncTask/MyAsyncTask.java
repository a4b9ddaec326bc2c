/*
 * Wraps android.os.AsyncTask so that callers set up a job through Builder and launch it with
 * start(). start() hands the builder to a new task. onPreExecute may show a LoadingDialog.
 * doInBackground calls the builder's IDoInBackground off the main thread. onPostExecute closes the
 * dialog and passes the result to IPostExecute on the main thread. The builder is the only state
 * the task reads, and each start() makes a new task, because an AsyncTask instance can be executed
 * only once.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask;

import android.app.Activity;
import android.content.Context;

import com.ixvoro.lvyeyuan_wlgz_ckzd.util.LoadingDialog;

/**
 * 链式调用的异步任务：doInBackground 在后台线程执行，onPostExecute 回到主线程
 */
public class MyAsyncTask extends android.os.AsyncTask<Object, Integer, Object> {

    /**
     * Settings read by all three callbacks; the task never changes them.
     */
    private Builder builder;
    /**
     * Set only when onPreExecute showed a dialog, so onPostExecute checks it for null.
     */
    private LoadingDialog loadingDialog;

    private MyAsyncTask(Builder builder) {
        this.builder = builder;
    }

    /**
     * Static factory named like the class, so calls read
     * MyAsyncTask.Builder(context).set...().start().
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 只有Activity的context才能显示加载框
        if (builder.isShowLoading && builder.context instanceof Activity) {
            loadingDialog = new LoadingDialog(builder.context);
            loadingDialog.setMsg("正在加载，请稍等...");
            loadingDialog.show();
        }
    }

    /**
     * Runs on a worker thread; a missing IDoInBackground gives a null result instead of an error,
     * and onPostExecute still delivers it.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Object doInBackground(Object... params) {
        // 任务不使用参数；传null以免桥接方法对数组类型的强制转换失败
        return builder.doInBackground == null ? null : builder.doInBackground.doInBackground((Object[]) null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // isShowing avoids dismissing a dialog that is no longer on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Runs after the dialog is gone, so anything the callback shows is not covered by the
        // loading dialog.
        if (builder.postExecute != null) {
            builder.postExecute.onPostExecute(result);
        }
    }

    public static class Builder {
        private Context context;
        private boolean isShowLoading;
        /**
         * Raw types let callers pass any IDoInBackground or IPostExecute; results pass through as
         * Object with no type check.
         */
        private IDoInBackground doInBackground;
        private IPostExecute postExecute;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setShowLoading(boolean isShowLoading) {
            this.isShowLoading = isShowLoading;
            return this;
        }

        public Builder setDoInBackground(IDoInBackground<?, ?> doInBackground) {
            this.doInBackground = doInBackground;
            return this;
        }

        public Builder setPostExecute(IPostExecute<?> postExecute) {
            this.postExecute = postExecute;
            return this;
        }

        /**
         * Each call builds and runs a separate task with no params; doInBackground ignores them
         * anyway.
         */
        public void start() {
            new MyAsyncTask(this).execute();
        }
    }
}
