// Part of the example host: the JSF host's part for the backing bean, a real Trinidad request context over a minimal FacesContext, whose page flow scope holds the bean's values.
package csmhost;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.servlet.ServletContext;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidadinternal.context.RequestContextFactoryImpl;

/**
 * PageFlowHost runs a real Trinidad request context on a thread with no servlet container. attach
 * builds a MinimalFacesContext, whose constructor makes it the thread's current FacesContext, and
 * passes its ExternalContext to Trinidad's factory. release takes both off the thread. Each
 * MinimalExternalContext creates its own application, session and request maps, so each attach
 * starts with all three empty and nothing stored in them survives into the next attach.
 */
public class PageFlowHost {
    /** Attaches a request context to this thread, as a JSF request would; returns it. */
    public static RequestContext attach() {
        // The FacesContext becomes current as a side effect of its constructor, before
        // createContext runs. The caller must keep the returned context and later pass it to
        // release. If attach is called again without release, the thread's current FacesContext is
        // replaced by a new one with fresh, empty maps.
        return new RequestContextFactoryImpl().createContext(new MinimalFacesContext().getExternalContext());
    }

    /** Ends the request: the request context and the FacesContext leave this thread. */
    public static void release(RequestContext context) {
        // The request context is released first, while the FacesContext it was built over is still
        // current on the thread.
        context.release();
        // This releases whichever FacesContext is current on the thread now, which is the one
        // attach made only if nothing has set another since. If none is current,
        // getCurrentInstance returns null and this line throws NullPointerException.
        FacesContext.getCurrentInstance().release();
    }

    /**
     * Only getExternalContext and release do real work here; every other method throws
     * UnsupportedOperationException. Any Trinidad path that reaches messages, the view root, the
     * render kit or the Application therefore fails at once, naming the method, rather than
     * getting a default value.
     */
    private static class MinimalFacesContext extends FacesContext {
        private final ExternalContext external = new MinimalExternalContext();

        MinimalFacesContext() {
            // setCurrentInstance stores the context for the calling thread only. Constructing this
            // class is therefore enough to make it current there, and the context is not visible
            // on other threads.
            setCurrentInstance(this);
        }

        public ExternalContext getExternalContext() { return external; }
        public void addMessage(String clientId, FacesMessage message) { throw new UnsupportedOperationException("addMessage"); }
        public Application getApplication() { throw new UnsupportedOperationException("getApplication"); }
        public Iterator<String> getClientIdsWithMessages() { throw new UnsupportedOperationException("getClientIdsWithMessages"); }
        public FacesMessage.Severity getMaximumSeverity() { throw new UnsupportedOperationException("getMaximumSeverity"); }
        public Iterator<FacesMessage> getMessages() { throw new UnsupportedOperationException("getMessages"); }
        public Iterator<FacesMessage> getMessages(String clientId) { throw new UnsupportedOperationException("getMessages"); }
        public RenderKit getRenderKit() { throw new UnsupportedOperationException("getRenderKit"); }
        public boolean getRenderResponse() { throw new UnsupportedOperationException("getRenderResponse"); }
        public boolean getResponseComplete() { throw new UnsupportedOperationException("getResponseComplete"); }
        public ResponseStream getResponseStream() { throw new UnsupportedOperationException("getResponseStream"); }
        public ResponseWriter getResponseWriter() { throw new UnsupportedOperationException("getResponseWriter"); }
        public UIViewRoot getViewRoot() { throw new UnsupportedOperationException("getViewRoot"); }
        /**
         * Release only clears the thread's current instance; it does not empty or close the maps
         * of the external context.
         */
        public void release() { setCurrentInstance(null); }
        public void renderResponse() { throw new UnsupportedOperationException("renderResponse"); }
        public void responseComplete() { throw new UnsupportedOperationException("responseComplete"); }
        public void setResponseStream(ResponseStream stream) { throw new UnsupportedOperationException("setResponseStream"); }
        public void setResponseWriter(ResponseWriter writer) { throw new UnsupportedOperationException("setResponseWriter"); }
        public void setViewRoot(UIViewRoot root) { throw new UnsupportedOperationException("setViewRoot"); }
    }

    /**
     * All three scopes are plain, unsynchronized HashMaps held for the life of this object. Only
     * the application, session and request maps, the servlet context and the empty parameter and
     * resource lookups answer; everything else throws.
     */
    private static class MinimalExternalContext extends ExternalContext {
        private final Map<String, Object> application = new HashMap<String, Object>();
        private final Map<String, Object> session = new HashMap<String, Object>();
        private final Map<String, Object> request = new HashMap<String, Object>();
        /** The servlet context that Trinidad's configuration reads its attributes from: those of the application map. */
        private final ServletContext servletContext = (ServletContext)Proxy.newProxyInstance(
            ServletContext.class.getClassLoader(), new Class[] { ServletContext.class },
            (proxy, method, args) -> "getAttribute".equals(method.getName()) ? application.get(args[0]) : null);

        public void dispatch(String path) { throw new UnsupportedOperationException("dispatch"); }
        public String encodeActionURL(String url) { throw new UnsupportedOperationException("encodeActionURL"); }
        public String encodeNamespace(String name) { throw new UnsupportedOperationException("encodeNamespace"); }
        public String encodeResourceURL(String url) { throw new UnsupportedOperationException("encodeResourceURL"); }
        public Map<String, Object> getApplicationMap() { return application; }
        public String getAuthType() { throw new UnsupportedOperationException("getAuthType"); }
        /**
         * The proxy answers getAttribute from the application map and every other ServletContext
         * method with null. A method with a primitive return type, such as getMajorVersion,
         * therefore throws NullPointerException when the proxy's null result is unboxed.
         */
        public Object getContext() { return servletContext; }
        /**
         * Every init parameter reads as unset: any name gives null, and the map below is always
         * empty.
         */
        public String getInitParameter(String name) { return null; }
        public Map getInitParameterMap() { return Collections.emptyMap(); }
        public String getRemoteUser() { throw new UnsupportedOperationException("getRemoteUser"); }
        public Object getRequest() { throw new UnsupportedOperationException("getRequest"); }
        public String getRequestContextPath() { throw new UnsupportedOperationException("getRequestContextPath"); }
        public Map<String, Object> getRequestCookieMap() { throw new UnsupportedOperationException("getRequestCookieMap"); }
        public Map<String, String> getRequestHeaderMap() { throw new UnsupportedOperationException("getRequestHeaderMap"); }
        public Map<String, String[]> getRequestHeaderValuesMap() { throw new UnsupportedOperationException("getRequestHeaderValuesMap"); }
        public Locale getRequestLocale() { throw new UnsupportedOperationException("getRequestLocale"); }
        public Iterator<Locale> getRequestLocales() { throw new UnsupportedOperationException("getRequestLocales"); }
        public Map<String, Object> getRequestMap() { return request; }
        /**
         * The request looks like one sent with no parameters; the empty map comes from Collections
         * and rejects writes.
         */
        public Map<String, String> getRequestParameterMap() { return Collections.emptyMap(); }
        public Iterator<String> getRequestParameterNames() { throw new UnsupportedOperationException("getRequestParameterNames"); }
        public Map<String, String[]> getRequestParameterValuesMap() { throw new UnsupportedOperationException("getRequestParameterValuesMap"); }
        public String getRequestPathInfo() { throw new UnsupportedOperationException("getRequestPathInfo"); }
        public String getRequestServletPath() { throw new UnsupportedOperationException("getRequestServletPath"); }
        /**
         * Resources are never found: both lookups return null for any path, so configuration files
         * read through the external context appear absent.
         */
        public URL getResource(String path) { return null; }
        public InputStream getResourceAsStream(String path) { return null; }
        public Set<String> getResourcePaths(String path) { throw new UnsupportedOperationException("getResourcePaths"); }
        public Object getResponse() { throw new UnsupportedOperationException("getResponse"); }
        /**
         * The create flag is ignored and the session map itself is returned, a Map rather than a
         * servlet session. A caller that casts the result to a servlet session type gets
         * ClassCastException.
         */
        public Object getSession(boolean create) { return session; }
        /**
         * This is the same map object that getSession returns, so a value written through either
         * one is visible through the other.
         */
        public Map<String, Object> getSessionMap() { return session; }
        public Principal getUserPrincipal() { throw new UnsupportedOperationException("getUserPrincipal"); }
        public boolean isUserInRole(String role) { throw new UnsupportedOperationException("isUserInRole"); }
        public void log(String message) { throw new UnsupportedOperationException("log"); }
        public void log(String message, Throwable t) { throw new UnsupportedOperationException("log"); }
        public void redirect(String url) { throw new UnsupportedOperationException("redirect"); }
    }
}
