/*
 * Turns calls on a Java interface into SOAP calls made with Apache Axis. getService returns a
 * dynamic proxy that sends every method call to invoke. invoke builds a new Call to the stored
 * endpoint, names the operation by the object URI and the method name, and passes the arguments. A
 * user exception named in a fault is recreated and thrown directly when the method declares a
 * compatible type; every other failure is wrapped in SOAPClientRuntimeException.
 */
package com.zenravia.xml.soap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Call;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class SOAPClient implements InvocationHandler {
    protected URL fURL;
    protected String fObjectURI;
    protected Service fService;

    public static Object getService(String inURL, String inObjectURI, Class inServiceInterface) throws SOAPClientException {
        try {
            // Proxy classes come from the thread's context class loader. A malformed URL or a
            // proxy failure becomes a SOAPClientException.
            return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] {inServiceInterface}, new SOAPClient(new URL(inURL), inObjectURI));
        } catch(Exception ex) {
            throw new SOAPClientException(ex);
        }
    }

    protected SOAPClient(URL inURL, String inObjectURI) {
        this.fURL = inURL;
        this.fObjectURI = inObjectURI;
        this.fService = new Service();
    }

    public Object invoke(Object inProxy, Method inMethod, Object[] inArgs) throws Throwable {
        Call      call      = this.fService.createCall();
        call.setTargetEndpointAddress(this.fURL.toString());
        call.setOperationName(new QName(this.fObjectURI, inMethod.getName()));
        try {
            return call.invoke(inArgs);
        } catch (RemoteException re) {
            // A RemoteException with a detail is wrapped around that detail. An AxisFault without
            // a detail is decoded, and any other exception is wrapped as it is.
            if (re.detail == null) {
                if (re instanceof AxisFault) {
                    throw deserializeFault((AxisFault) re, inMethod.getExceptionTypes());
                } else {
                    throw new SOAPClientRuntimeException(re);
                }
            } else {
                throw new SOAPClientRuntimeException(re.detail);
            }
        }
    }
    /**
     * When the fault code contains Server.userException, the fault string is read as class name,
     * colon, space, message, so "java.io.IOException: disk full" gives an IOException with "disk
     * full". The recreated exception is returned only if one of inExceptionTypes can hold it;
     * otherwise it is wrapped, so callers never receive a checked exception the method does not
     * declare.
     */
    protected Throwable deserializeFault(AxisFault inFault, Class[] inExceptionTypes) {
        if (inFault.getFaultCode().getLocalPart().indexOf("Server.userException") >= 0) {
            String faultString = inFault.getFaultString();
            int colonIndex     = faultString.indexOf(':');
            if (colonIndex >= 0) {
                String className = faultString.substring(0, colonIndex);
                String message   = faultString.substring(colonIndex + 2);
                Throwable throwable = createException(className, message);
                boolean compatible = false;
                for (int i = 0; (!compatible && (i < inExceptionTypes.length)); i++) {
                    if (inExceptionTypes[i].isAssignableFrom(throwable.getClass())) {
                        compatible = true;
                    }
                }
                if (compatible) {
                    return throwable;
                } else {
                    return new SOAPClientRuntimeException(throwable);
                }
            }
        }
        return new SOAPClientRuntimeException(inFault);
    }

    /**
     * Needs a public constructor taking one String. If the class cannot be loaded, is not a
     * Throwable, lacks that constructor or fails to construct, a SOAPClientRuntimeException
     * carrying the class name and message is returned instead.
     */
    protected Throwable createException(String inClassName, String inMessage) {
        try {
            Class exceptionClass = Class.forName(inClassName);

            if (Throwable.class.isAssignableFrom(exceptionClass)) {
                Constructor constructor = exceptionClass.getConstructor(new Class[] { String.class });
                return (Throwable) constructor.newInstance(new Object[] { inMessage });
            }
        } catch (Throwable t) {  // Do nothing
        }

        return new SOAPClientRuntimeException(inClassName+": "+inMessage);
    }
}
