/*
 * Persistable, serializable pair of start and end times, with its id and two time fields mapped to
 * columns of the "Timestamp" table by annotations.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import java.io.Serializable;

@Table(name = "Timestamp", version = 3)
public class Timestamp implements Serializable
{
  @Id(strategy = 3)
  private long id;

  @Column(name="start_time")
  public long startTime;

  @Column(name="end_time")
  public long endTime;

  public Timestamp()
  {
    // Both times default to zero.
    this(0L, 0L);
  }

  public Timestamp(long startTime, long endTime)
  {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public String toString()
  {
    // The id is left out, so two rows with equal times print alike.
    return "Timestamp{startTime=" + this.startTime + ", endTime=" + this.endTime + '}';
  }
}
