/*
 * Holds one serializable configuration entry: environment, login, application, key and value. Both
 * constructors fill every field through the setters, and the no-argument one uses empty strings.
 * Values are stored as given, but getEnvironment returns the environment trimmed and upper-cased
 * on every read. toString goes through the getters, so it shows that normalized environment.
 */
package com.evdafen.sa.opsconsoleconfig.dataobjects;

import java.io.Serializable;

/**
 * Dataobject to hold all the entries in the database table OpsConsoleConfig. The object is mostly used in the operation to
 * retrieve the configuration values from the database.
 * 
 */
public class OpsConsoleConfigDO implements Serializable {
    private static final long serialVersionUID = -9131754988008378837L;
    private static final String DEFAULT_ENVIRONMENT = "";
    private static final String DEFAULT_NTLOGIN = "";
    private static final String DEFAULT_APPLICATION = "";
    private static final String DEFAULT_KEY = "";
    private static final String DEFAULT_VALUE = "";
    private String _environment;
    private String _ntLogin;
    private String _application;
    private String _key;
    private String _value;

    public OpsConsoleConfigDO() {
        setEnvironment(DEFAULT_ENVIRONMENT);
        setNtLogin(DEFAULT_NTLOGIN);
        setApplication(DEFAULT_APPLICATION);
        setKey(DEFAULT_KEY);
        setValue(DEFAULT_VALUE);
    }

    /**
     * All five parameters are Strings in the order environment, ntLogin, application, key, value,
     * so swapped arguments compile and land in the wrong fields.
     */
    public OpsConsoleConfigDO(String environment, String ntLogin, String application, String key, String value) {
        setEnvironment(environment);
        setNtLogin(ntLogin);
        setApplication(application);
        setKey(key);
        setValue(value);
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getApplication() {
        return _application;
    }

    public void setApplication(String application) {
        _application = application;
    }

    public String getEnvironment() {
        // Normalizing on read leaves the stored value as it was set: after setEnvironment(" qa "),
        // getEnvironment() returns "QA". A null environment stays null instead of throwing.
        return _environment != null ? _environment.toUpperCase().trim() : null;
    }

    public void setEnvironment(String environment) {
        _environment = environment;
    }

    public String getNtLogin() {
        return _ntLogin;
    }

    public void setNtLogin(String ntLogin) {
        _ntLogin = ntLogin;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(100);

        buffer.append("OpsConsoleConfigDO:");
        // Uses the getter, so the environment prints normalized, while the other fields print as
        // stored, with null shown as "null".
        buffer.append(" Environment=").append(getEnvironment());
        buffer.append(" ntLogin=").append(getNtLogin());
        buffer.append(" application=").append(getApplication());
        buffer.append(" key=").append(getKey());
        buffer.append(" value=").append(getValue());

        return buffer.toString();
    }
}
