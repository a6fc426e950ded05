/*
 * Decides whether an HTTP connection may be reused after a response. The request is read from the
 * HttpContext, and a "Close" token in its Connection header forces the connection to close. In
 * every other case the decision passes to the default Apache strategy, which looks at the
 * response. For example, "Connection: keep-alive, close" gives the tokens "keep-alive" and
 * "close", so the method returns false.
 */
package com.tencent.component.net.http;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.TokenIterator;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class CustomConnectionReuseStrategy extends DefaultConnectionReuseStrategy
{

    @Override
    public boolean keepAlive(HttpResponse response, HttpContext context)
    {
        // With no context there is no request to inspect, so control goes straight to the default
        // strategy.
        if (context != null)
        {
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            if (request != null)
            {
                HeaderIterator iterator = request.headerIterator(HTTP.CONN_DIRECTIVE);
                // A request with no Connection header skips the token scan entirely.
                if (iterator.hasNext())
                {
                    try
                    {
                        // Do not reuse a connection which has header "Connection: Close"
                        TokenIterator ti = createTokenIterator(iterator);
                        while (ti.hasNext())
                        {
                            String token = ti.nextToken();
                            // reuse = false if "Close" is sent
                            if (HTTP.CONN_CLOSE.equalsIgnoreCase(token))
                            {
                                return false;
                            }
                        }
                    }
                    catch (ParseException px)
                    {
                        // invalid connection header: fall back to the default strategy
                    }
                }
            }
        }

        // Reached when no "Close" token was found, or when the header could not be parsed.
        return super.keepAlive(response, context);
    }
}
