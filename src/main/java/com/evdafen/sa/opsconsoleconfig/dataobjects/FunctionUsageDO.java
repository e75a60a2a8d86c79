/*
 * Holds one serializable record of a function being used: environment, login, department,
 * application, function name and a date stamp. Both constructors fill every field through the
 * setters, and the setters store whatever they get, null included. The date stamp is never set by
 * a constructor, so it stays null until setDateStamp is called. toString builds a one-line summary
 * for logging and leaves out the date while it is null.
 */
package com.evdafen.sa.opsconsoleconfig.dataobjects;

import java.io.Serializable;
import java.sql.Date;

/**
 * Dataobject to hold information about the function usage in the application. This includes information as to which function
 * an individual has accessed the application to.
 * 
 */
public class FunctionUsageDO implements Serializable {
    /**
     * A fixed serialVersionUID lets standard Java serialization keep reading older serialized
     * objects as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -3752462706164307321L;
    private static final String DEFAULT_APPLICATION = "";
    private static final String DEFAULT_DEPARTMENT = "";
    private static final String DEFAULT_ENVIRONMENT = "";
    private static final String DEFAULT_FUNCTION_NAME = "";
    private static final String DEFAULT_NTLOGIN = "";
    /**
     * Both constructors start with this null date; toString treats null as "no date" and skips
     * that part.
     */
    private static final Date DEFAULT_DATE_STAMP = null;
    private String _application;
    private String _department;
    private String _environment;
    private String _functionName;
    private String _ntLogin;
    private Date _dateStamp;

    /**
     * Empty strings rather than null mean a fresh object prints each label with a blank value, not
     * the text "null".
     */
    public FunctionUsageDO() {
        setApplication(DEFAULT_APPLICATION);
        setDepartment(DEFAULT_DEPARTMENT);
        setEnvironment(DEFAULT_ENVIRONMENT);
        setFunctionName(DEFAULT_FUNCTION_NAME);
        setNtLogin(DEFAULT_NTLOGIN);
        setDateStamp(DEFAULT_DATE_STAMP);
    }

    /**
     * The parameter order (environment, ntLogin, department, application, functionName) differs
     * from the field order, and all five are Strings, so a call with swapped arguments still
     * compiles and silently stores values in the wrong fields.
     */
    public FunctionUsageDO(String environment, String ntLogin, String department, String application, String functionName) {
        setApplication(application);
        setDepartment(department);
        setEnvironment(environment);
        setFunctionName(functionName);
        setNtLogin(ntLogin);
        setDateStamp(DEFAULT_DATE_STAMP);
    }

    public String getDepartment() {
        return _department;
    }

    public void setDepartment(String department) {
        _department = department;
    }

    public String getFunctionName() {
        return _functionName;
    }

    public void setFunctionName(String functionName) {
        _functionName = functionName;
    }

    public String getApplication() {
        return _application;
    }

    public void setApplication(String application) {
        _application = application;
    }

    public String getEnvironment() {
        return _environment;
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

    public Date getDateStamp() {
        return _dateStamp;
    }

    public void setDateStamp(Date dateStamp) {
        _dateStamp = dateStamp;
    }

    @Override
    public String toString() {
        // 120 is only the starting capacity; the builder grows if the values are longer.
        StringBuilder buffer = new StringBuilder(120);

        buffer.append("FunctionUsageDO:");
        // Any field set to null is printed as the text "null", because StringBuilder appends null
        // that way.
        buffer.append(" Environment=").append(getEnvironment());
        buffer.append(" ntLogin=").append(getNtLogin());
        buffer.append(" department=").append(getDepartment());
        buffer.append(" application=").append(getApplication());
        buffer.append(" functionName=").append(getFunctionName());

        // The date is added only when set; a java.sql.Date prints in year-month-day form.
        if (getDateStamp() != null) {
            buffer.append(" dateStamp=").append(getDateStamp());
        }

        return buffer.toString();
    }
}
