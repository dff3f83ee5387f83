package org.syrator;

import com.zenravia.WspRuntimeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.velocity.VelocityContext;

/**
 * The context of one request: a Velocity context, possibly chained to a parent context whose
 * entries stay visible. Its owner may turn on reserved-name checking, after which the names that
 * the engine and the pages set cannot be replaced.
 */
public class SyraTorContext extends VelocityContext {

    /**
     * The names that the engine and the page set up.
     */
    public static final Set RESERVED_NAMES = new HashSet(Arrays.asList(new String[] {
        "request", "response", "session", "application", "out", "url_util", "syslog", "site",
        "browser", "user", "pages", "page" }));

    protected Object fieldOwner;
    protected SyraTorContext fieldParent;
    protected boolean fieldCheckReservedNames;

    public SyraTorContext(Object inOwner) {
        super();
        fieldOwner = inOwner;
    }

    public SyraTorContext(SyraTorContext inParent, Object inOwner) {
        super(inParent);
        fieldParent = inParent;
        fieldOwner = inOwner;
    }

    public SyraTorContext getParent() {
        return fieldParent;
    }

    public Object getOwner() {
        return fieldOwner;
    }

    public void enableCheckReservedNames(Object inOwner) {
        checkOwner(inOwner);
        fieldCheckReservedNames = true;
    }

    public void disableCheckReservedNames(Object inOwner) {
        checkOwner(inOwner);
        fieldCheckReservedNames = false;
    }

    protected void checkOwner(Object inOwner) {
        if (inOwner != fieldOwner) {
            throw new WspRuntimeException("Only the owner of a context may change its reserved-name checking");
        }
    }

    /**
     * Every put, Velocity's #set included, comes through here.
     */
    public Object internalPut(String inKey, Object inValue) {
        if (fieldCheckReservedNames && RESERVED_NAMES.contains(inKey)) {
            throw new WspRuntimeException("\"" + inKey + "\" is a reserved name in this context");
        }
        return super.internalPut(inKey, inValue);
    }
}
