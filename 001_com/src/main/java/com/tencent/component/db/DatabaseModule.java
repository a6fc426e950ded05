/*
 * Value holder grouping a database name with a ClassLoader and a DatabaseCallbacks; fields are set
 * once in the constructor and only name and loader have getters.
 */
package com.tencent.component.db;

public class DatabaseModule
{
  private String name;
  private ClassLoader classLoader;
  private DatabaseCallbacks callbacks;

  public DatabaseModule(DatabaseCallbacks callbacks, String name, ClassLoader classLoader)
  {
    this.callbacks = callbacks;
    this.name = name;
    this.classLoader = classLoader;
  }

  public String getName()
  {
    return this.name;
  }

  public ClassLoader getClassLoader()
  {
    return this.classLoader;
  }
}
