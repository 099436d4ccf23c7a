/*
 * Builds a BizArgument from an XML string: StringXmlConfigurator supplies the command name and the
 * properties, and property lookups go against those.
 */
package com.gs.biz;

import com.gs.framework.StringXmlConfigurator;

import java.io.Serializable;
import java.util.Properties;

public class XmlArgument implements BizArgument
{
  private static final long serialVersionUID = 966299644556718956L;

  private String command;

  private Properties properties;

  private Serializable extra;

  /**
   * If parsing fails, the constructor throws IllegalArgumentException with the cause.
   */
  public XmlArgument(String parameter)
  {
    try
    {
      // The same string goes to the configurator for the command name and to parse for the
      // properties.
      StringXmlConfigurator xmlConfigurator = new StringXmlConfigurator(parameter);
      command = xmlConfigurator.getCommandName();
      properties = parse(parameter);
    }
    catch(Exception e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Static, so callers can read the properties of an XML string without building an XmlArgument.
   */
  public static Properties parse(String parameter)
  {
    return StringXmlConfigurator.parseProperties(parameter);
  }

  @Override
  public BizArgument rename(String command)
  {
    // Changes this object in place and returns it, so every holder of the same argument sees the
    // new command.
    this.command = command;
    return this;
  }

  @Override
  public String getCommand()
  {
    return command;
  }

  @Override
  public String getProperty(String name)
  {
    // a leading "-" is ignored when looking up the property
    if(name.trim().substring(0, 1).equals("-"))
    {
      // An empty or blank name makes the substring test above throw before any lookup.
      return properties.getProperty(name.trim().substring(1));
    }
    else
    {
      // Without a leading dash the name is looked up as given, surrounding spaces included.
      return properties.getProperty(name);
    }
  }

  @Override
  public Serializable getExtra()
  {
    return extra;
  }

  @Override
  public Object getParams()
  {
    return null;
  }

  /**
   * Parses a sample argument with two properties and prints its command name and its "name"
   * property.
   */
  public static void main(String[] args)
  {
    String param = "<?xml version=\"1.0\" encoding=\"GB2312\"?><argument name=\"PROCEDURE\">";
    param += "<properties name=\"name\" value=\"123\"/>";
    param += "<properties name=\"param\" value=\"ddd\"/>";
    param += "</argument>";
    XmlArgument arg = new XmlArgument(param);
    System.out.println(arg.getCommand());
    System.out.println(arg.getProperty("name"));
  }

}
