/*
 * Runs one cloud request in the background. doExcute starts a new thread that calls the subclass's
 * excute and then hands its result to postResult on that same thread, so observers called from
 * postResult run off the calling thread. Subclasses keep request building in excute and reporting
 * in postResult.
 */
package com.obbefen.door.cloud;

public abstract class CloudPresenter {
    private Object mObject;

    protected abstract Object excute(InputDataSaver inputDataSaver);

    protected abstract void postResult(Object object, String str);

    public void doExcute(final InputDataSaver inputDataSaver) {
        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // When excute throws, postResult gets null and the exception message;
                    // otherwise it gets the result and "success". The subclasses here catch their
                    // own errors and return null, so they can also get null together with
                    // "success".
                    try {
                        Object object = CloudPresenter.this.excute(inputDataSaver);
                        CloudPresenter.this.mObject = object;
                        CloudPresenter.this.postResult(object, "success");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        CloudPresenter.this.postResult(null, throwable.getMessage());
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
