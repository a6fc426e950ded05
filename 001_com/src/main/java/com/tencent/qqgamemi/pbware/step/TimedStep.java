/*
 * Base for a timed unit of work: run stores the parameters, stamps the start time, calls execute,
 * then stamps the end time and records the name and elapsed milliseconds.
 */
package com.tencent.qqgamemi.pbware.step;

/**
 * @param <PARAM> 该STEP的参数
 */
public abstract class TimedStep<PARAM> {
    private PARAM[] params;
    private String description;
    private long startTime;
    private long endTime;

    public void run(PARAM... params) {
        this.params = params;
        markStart();
        execute();
        // Skipped if execute throws, so the description keeps its prior value, or stays null if no
        // run has completed.
        markEnd();
    }

    protected PARAM[] getParams() {
        return params;
    }

    public String getDescription() {
        return description;
    }

    private void buildDescription() {
        description = "step(name=" + getStepName() + ", duration=" + (endTime - startTime) + ")";
    }

    protected void markStart() {
        startTime = System.currentTimeMillis();
    }

    protected void markEnd() {
        endTime = System.currentTimeMillis();
        buildDescription();
    }

    protected abstract String getStepName();

    protected abstract void execute();
}
