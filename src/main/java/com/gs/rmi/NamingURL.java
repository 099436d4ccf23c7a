/*
 * Parses an RMI name into host, port and name with one regular expression, and answers whether
 * that host refers to this machine.
 */
package com.gs.rmi;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.rmi.registry.Registry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An RMI name as java.rmi.Naming takes it: //host:port/name, rmi://host:port/name or
 * //:port/name. Without a port the registry port 1099 is meant.
 */
public class NamingURL
{
    private static final Pattern FORM = Pattern.compile("(?:rmi:)?//([^:/]*)(?::(\\d+))?/(.+)", Pattern.CASE_INSENSITIVE);

    private String host;
    private int port;
    private String name;

    private NamingURL(String host, int port, String name)
    {
        this.host = host;
        this.port = port;
        this.name = name;
    }

    public static NamingURL parseURL(String url) throws MalformedURLException
    {
        // Null is turned into an empty string, which cannot match, so it is reported as
        // MalformedURLException rather than NullPointerException.
        Matcher m = FORM.matcher(url == null ? "" : url.trim());
        if (!m.matches())
        {
            throw new MalformedURLException("invalid RMI name: " + url);
        }
        try
        {
            // A port with too many digits for an int, as in "//h:99999999999/x", throws
            // NumberFormatException, which is turned into MalformedURLException below.
            int port = (m.group(2) == null) ? Registry.REGISTRY_PORT : Integer.parseInt(m.group(2));
            return new NamingURL(m.group(1), port, m.group(3));
        }
        catch (NumberFormatException e)
        {
            throw new MalformedURLException("invalid port: " + url);
        }
    }

    public int getPort()
    {
        return port;
    }

    public String getName()
    {
        return name;
    }

    public boolean isLocalHost()
    {
        // These two cases answer without any name lookup.
        if (host.isEmpty() || host.equalsIgnoreCase("localhost"))
        {
            return true;
        }
        try
        {
            InetAddress address = InetAddress.getByName(host);
            InetAddress local = InetAddress.getLocalHost();
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || address.equals(local) || host.equalsIgnoreCase(local.getHostName())
                    || NetworkInterface.getByInetAddress(address) != null;
        }
        catch (Exception e)
        {
            // Unresolvable hosts and lookup errors count as not local.
            return false;
        }
    }
}
