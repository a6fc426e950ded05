/*
 * Clock listener that passes each tick to the task's timeout handler and returns true.
 */
package com.tencent.qqgamemi.srp.agent;

import com.tencent.component.utils.clock.Clock;
import com.tencent.component.utils.clock.OnClockListener;

class RecordTimerListener
  implements OnClockListener
{
  final RecordTask task;

  RecordTimerListener(RecordTask task)
  {
    this.task = task;
  }

  public boolean onClockArrived(Clock clock)
  {
    task.onTimeout();
    return true;
  }
}
