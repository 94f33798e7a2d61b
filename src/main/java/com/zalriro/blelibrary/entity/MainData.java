/*
 * Plain holder for a summary record: time, calorie and fuel totals, per-stroke counts, max speed
 * and a date kept as a String.
 */
package com.zalriro.blelibrary.entity;

public class MainData  {

    public int SportTime;
    public int Calorie;
    public int SportFuel;
    public int Quarterback;
    public int SmashTimes;
    public int HighFarTimes;
    public int DriveTimes;
    public int CutTimes;
    public int PickTimes;
    public int EmptyTimes;
    public int MaxSpeed;
    public int ParryTimes;
    public String Date;


}
