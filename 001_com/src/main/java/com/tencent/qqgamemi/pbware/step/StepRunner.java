package com.tencent.qqgamemi.pbware.step;

import android.util.Log;

import java.util.List;

/**
 * Runs the steps of a StepChain in order on the calling thread, each with the same params.
 */
public class StepRunner<PARAM> {
    private PARAM[] params;
    private List<TimedStep<PARAM>> steps;

    public void setParams(PARAM[] params) {
        this.params = params;
    }

    public void setSteps(List<TimedStep<PARAM>> steps) {
        this.steps = steps;
    }

    public void execute() {
        for (TimedStep<PARAM> step : steps) {
            step.run(params);
            Log.i("StepRunner", step.getDescription());
        }
    }
}
