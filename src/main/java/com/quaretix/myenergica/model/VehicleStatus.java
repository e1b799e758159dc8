package com.quaretix.myenergica.model;

/**
 * Last values received from the bike. CommParser fills it from the 0x01, 0x02, 0x03, 0x04, 0x14
 * and 0x15 frames; MainActivity writes the demo values into it.
 */
public class VehicleStatus {

    // 0x01 frame
    public int model;

    // 0x02 frames
    public int soc;
    public int state;
    public int subState;
    public int range;
    public float avgConsumption;
    public float instKmKwh;
    public float instKwh100Km;
    public float bPackV;
    public float bPackI;
    public float cDCC;
    public float cDCV;
    public float cMAINSC;
    public int cMAINSV;
    public int resBatteryEnergy;

    // 0x03 frame
    public int speed;
    public int rpm;
    public int torque;
    public int power;

    // 0x04 frames
    public float totalOdometer;
    public float partialOdometer;
    public char avgConsumptionUnit;
    public char distanceUnit;

    // 0x14 / 0x15 frames
    public int chgPowerLimit;
}
