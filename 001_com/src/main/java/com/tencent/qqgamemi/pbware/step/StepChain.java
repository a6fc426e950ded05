/*
 * Collects InstanceSteps in insertion order and hands them to a StepRunner, with one Android
 * Context as the shared parameter, so each step can read that Context and its own bound instance.
 */
package com.tencent.qqgamemi.pbware.step;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StepChain {
    private List<TimedStep<Context>> steps = new ArrayList<TimedStep<Context>>();
    private StepRunner<Context> dispatcher = new StepRunner<Context>();

    public void addStep(InstanceStep step) {
        steps.add(step);
    }

    public void run(Context context) {
        // The Context is wrapped in a one-element array, which getContext later reads at index
        // zero.
        dispatcher.setParams(new Context[]{context});
        dispatcher.setSteps(steps);
        dispatcher.execute();
    }

    public static abstract class InstanceStep<INSTANCE> extends TimedStep<Context> {
        private INSTANCE instance;

        /**
         * Returns this so binding an instance can be chained onto step construction.
         */
        public InstanceStep setInstance(INSTANCE value) {
            this.instance = value;
            return this;
        }

        protected INSTANCE getInstance() {
            return instance;
        }

        protected Context getContext() {
            return getParams()[0];
        }
    }
}
