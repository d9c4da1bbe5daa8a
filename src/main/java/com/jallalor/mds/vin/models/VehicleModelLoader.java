/*
 * Loads the vehicle model list for a product key and language from the active path database on a
 * background thread. It then posts the result through a handler, so the listener is called from
 * the handler's thread and not from the worker.
 */
package com.jallalor.mds.vin.models;

import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.vin.PathDBManager;
import com.jallalor.mds.sdk.vin.bean.VincVehicleModelTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class VehicleModelLoader {

    private VehicleModelListener listener;

    private String productKey;
    private String language;

    /**
     * Last list delivered to the listener; empty until the first load finishes, then replaced, not
     * merged, by each later load.
     */
    private List<VincVehicleModelTable> models;

    private Handler handler;

    public VehicleModelLoader(VehicleModelListener listener, String softVersion, String productKey, String language) {
        this.listener = listener;
        this.productKey = productKey;
        this.language = language;
        models = new ArrayList<>();
        // Created once per loader, so every load from this instance reports through the same
        // handler.
        handler = new ModelHandler(this);
    }

    // Delivers the loaded models to the listener on the handler's thread
    private static class ModelHandler extends WeakRefHandler<VehicleModelLoader> {

        /**
         * Field initializers run after super(instance) returns, so getRef() is evaluated with the
         * instance already handed to the superclass.
         */
        private final VehicleModelLoader outer = getRef();

        ModelHandler(VehicleModelLoader instance) {
            super(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            List<VincVehicleModelTable> loaded = (List<VincVehicleModelTable>) msg.obj;
            // msg.what is not checked; every message is taken to carry a model list.
            outer.models = loaded;
            outer.listener.onModelsLoaded(outer.models);
        }
    }

    /**
     * Each call starts a new single-thread executor. A fresh list is built each time, so a missing
     * database or an SdkException still reaches the listener, with an empty list.
     */
    public void loadModels() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<VincVehicleModelTable> loaded = new ArrayList<>();
                try {
                    DbManager dbManager = PathDBManager.getActivePathDb(productKey, language);
                    if (dbManager != null) {
                        loaded.addAll(PathDBManager.vincGetVehicleModels(dbManager));
                    }
                } catch (SdkException e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(0, loaded).sendToTarget();
            }
        });
    }

}
