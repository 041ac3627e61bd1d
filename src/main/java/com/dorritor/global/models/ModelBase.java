/*
 * Base of the app's models: an Observable whose observers receive Message objects, with a lazily
 * made main-looper Handler that routes messages to the model's own handleMessage and a lazily made
 * AsyncApiClient answering on that handler. Registration sets the manager, which chooses the
 * looper. Subclasses override startRequest, handleMessage and onLowMemory.
 */
package com.dorritor.global.models;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.R;

import java.io.IOException;
import java.util.Observable;

import org.json.JSONException;

/**
 * Base of every model. Observers are notified with a Message whose what is one of R.id.msg_*.
 */
public abstract class ModelBase extends Observable implements Handler.Callback {

    private ModelManager manager_;
    private Handler handler_;
    private AsyncApiClient client_;
    private boolean busy_ = false;

    public ModelBase() {
    }

    /**
     * Called by ModelManager.register.
     */
    public void onRegister(ModelManager manager, ModelIdentifier id) {
        manager_ = manager;
    }

    /** @return the manager it is registered with, else the application's one. */
    public ModelManager getManager() {
        return manager_ != null ? manager_ : ModelManager.getInstance();
    }

    /** @return a handler on the main looper that hands its messages to handleMessage. */
    public synchronized Handler getHandler() {
        if (handler_ == null) {
            ModelManager mm = getManager();
            // The manager may be null before ModelManager.newInstance, or may hold no looper; both
            // cases fall back to the process main looper.
            Looper looper = (mm != null && mm.getMainLooper() != null) ? mm.getMainLooper() : Looper.getMainLooper();
            // Passing this as the callback sends every message to handleMessage below before the
            // Handler's own.
            handler_ = new Handler(looper, this);
        }
        return handler_;
    }

    /** @return the API client whose answers arrive on getHandler(). */
    public synchronized AsyncApiClient getClient() {
        if (client_ == null) {
            client_ = new AsyncApiClient(getHandler());
        }
        return client_;
    }

    public boolean isBusy() {
        return busy_;
    }

    /** Sets the busy flag; a change is notified as msg_busy. */
    public void setBusy(boolean busy) {
        // Equal values notify nothing, so repeated setBusy(true) sends a single msg_busy.
        if (busy_ != busy) {
            busy_ = busy;
            notifyMessage(R.id.msg_busy, null);
        }
    }

    /**
     * Requests the model's data from the server. Models without a request keep this one, which
     * has nothing to ask.
     */
    public void startRequest() throws IOException, JSONException {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // False tells the Handler the message was not handled here.
        return false;
    }

    /** Called when the system runs low on memory. */
    public void onLowMemory() {
    }

    /** Notifies the observers with a Message of what and obj. */
    protected void notifyMessage(int what, Object obj) {
        // notifyObservers does nothing unless setChanged was called first.
        setChanged();
        // The Message targets the model's handler, so an observer can send it on to that handler.
        notifyObservers(Message.obtain(getHandler(), what, obj));
    }
}
