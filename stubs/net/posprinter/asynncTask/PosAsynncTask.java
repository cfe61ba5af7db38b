// Stand-in for the printer maker's SDK, written from the calls in PrinterObject.
package net.posprinter.asynncTask;

import android.os.AsyncTask;

import net.posprinter.posprinterface.BackgroundInit;
import net.posprinter.posprinterface.TaskCallback;

/**
 * Runs a BackgroundInit off the main thread and reports its result to the callback:
 * true -> OnSucceed(), false -> OnFailed(). A null callback is skipped. Exceptions thrown by
 * the background work are not caught.
 */
public class PosAsynncTask extends AsyncTask<Void, Void, Boolean> {

    private final TaskCallback callback;
    private final BackgroundInit init;

    public PosAsynncTask(TaskCallback callback, BackgroundInit init) {
        this.callback = callback;
        this.init = init;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return init.doinbackground();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (callback == null)
            return;
        if (ok != null && ok)
            callback.OnSucceed();
        else
            callback.OnFailed();
    }
}
