package com.tencent.component.db;

/**
 * Plain holder: the fields are set only by the constructor and never change afterward.
 */
public class DatabaseModule
{
  private String name;
  private ClassLoader classLoader;
  private DatabaseCallbacks callbacks;

  public DatabaseModule(DatabaseCallbacks c, String n, ClassLoader l)
  {
    this.callbacks = c;
    this.name = n;
    this.classLoader = l;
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
