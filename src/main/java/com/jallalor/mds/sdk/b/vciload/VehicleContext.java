/*
 * One eagerly created shared instance stores a vehicle path, so every caller of getInstance sees
 * the same value.
 */
package com.jallalor.mds.sdk.b.vciload;

/**
 * Holds the configuration folder of the vehicle function being loaded.
 */
public class VehicleContext {
    private static final VehicleContext instance = new VehicleContext();
    /**
     * Stays null until setVehiclePath runs, and each later call overwrites the previous path.
     */
    private String vehiclePath;

    public static VehicleContext getInstance() {
        return instance;
    }

    public void setVehiclePath(String vehiclePath) {
        this.vehiclePath = vehiclePath;
    }
}
