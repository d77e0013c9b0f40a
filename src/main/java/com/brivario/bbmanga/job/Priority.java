/*
 * Priority levels for the jobs' Params; the queue runs higher values first.
 */
package com.brivario.bbmanga.job;

public class Priority {

    public static int HIGH = 1000;
    public static int MID = 500;
    public static int LOW = 1;

}
