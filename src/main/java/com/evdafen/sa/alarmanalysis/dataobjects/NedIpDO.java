/*
 * Serializable record for one address entry of a network element, printed by toString as one block
 * of seven labelled lines. It has no explicit constructor, so every field stays null until set,
 * and MessageFormat prints an unset field as "null".
 */
package com.evdafen.sa.alarmanalysis.dataobjects;

import java.io.Serializable;
import java.text.MessageFormat;

public class NedIpDO implements Serializable {
    private static final long serialVersionUID = -5751207531186504023L;

    /**
     * Placeholder order (address, port, dnsname, networkservice, priority, description, note)
     * differs from the field declaration order and must match the argument array in toString.
     */
    private static final String STRING_FORMAT =
            "NedIpDO - "
                    + "address: {0}"
                    + "\nport: {1}"
                    + "\ndnsname: {2}"
                    + "\nnetworkservice: {3}"
                    + "\npriority: {4}"
                    + "\ndescription: {5}"
                    + "\nnote: {6}\n";

    private String _address;
    private String _description;
    private String _dnsname;
    private String _networkService;
    private String _note;
    /**
     * Port and priority are kept as Strings, so MessageFormat prints them exactly as given; an int
     * such as 8080 would be locale-formatted, for example as "8,080".
     */
    private String _port;
    private String _priority;

    public String getAddress() {
        return _address;
    }

    public void setAddress(String address) {
        _address = address;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getDnsname() {
        return _dnsname;
    }

    public void setDnsname(String dnsname) {
        _dnsname = dnsname;
    }

    public String getNetworkService() {
        return _networkService;
    }

    public void setNetworkService(String networkService) {
        _networkService = networkService;
    }

    public String getNote() {
        return _note;
    }

    public void setNote(String note) {
        _note = note;
    }

    public String getPort() {
        return _port;
    }

    public void setPort(String port) {
        _port = port;
    }

    public String getPriority() {
        return _priority;
    }

    public void setPriority(String priority) {
        _priority = priority;
    }

    @Override
    public String toString() {
        String result =
                MessageFormat.format(
                        STRING_FORMAT,
                        new Object[]{
                                this.getAddress(),
                                this.getPort(),
                                this.getDnsname(),
                                this.getNetworkService(),
                                this.getPriority(),
                                this.getDescription(),
                                this.getNote(),
                        });
        return result;
    }
}
