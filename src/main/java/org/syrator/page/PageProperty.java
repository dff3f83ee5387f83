package org.syrator.page;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A named page property with a value per locale and a value for no locale.
 */
public class PageProperty {

    protected String fieldName;
    protected Map fieldValues = new HashMap();

    public PageProperty(String inName) {
        fieldName = inName;
    }

    public String getName() {
        return fieldName;
    }

    /**
     * @param inLocale a locale name such as "en_US", or null for the value of no locale
     */
    public void setValue(String inValue, String inLocale) {
        fieldValues.put(inLocale, inValue);
    }

    /**
     * The value for the locale, else for its language, else the value of no locale.
     */
    public String getValue(Locale inLocale) {
        if (inLocale != null) {
            String value = (String) fieldValues.get(inLocale.toString());
            if (value == null) {
                value = (String) fieldValues.get(inLocale.getLanguage());
            }
            if (value != null) {
                return value;
            }
        }
        return (String) fieldValues.get(null);
    }
}
