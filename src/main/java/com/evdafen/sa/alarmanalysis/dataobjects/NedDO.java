/*
 * Serializable record describing one network element: location, make and model, network
 * identifiers and a list of NedIpDO addresses. Construction requires only a tid; every String
 * field starts as "" and every boolean as false until a setter changes it. toString prints the
 * tid, the address and model fields, the network fields, and then each address entry, using two
 * MessageFormat patterns whose placeholder indices must match the argument arrays built there.
 * Several flags come with int setters that turn numeric values into booleans.
 */
package com.evdafen.sa.alarmanalysis.dataobjects;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NedDO implements Serializable {
    private static final long serialVersionUID = -7979963430162774881L;

    /**
     * Ten placeholders, {0} to {9}, are filled in order from tid through model; a new field needs
     * both a placeholder here and an argument at the same position in toString.
     */
    private static final String STRING_FORMAT1 =
            "NedDO - "
                    + "tid: {0}"
                    + "\naddress1: {1}"
                    + "\naddress2: {2}"
                    + "\ncity: {3}"
                    + "\nclli: {4}"
                    + "\ncountry: {5}"
                    + "\ndescription: {6}"
                    + "\nlocation: {7}"
                    + "\nmake: {8}"
                    + "\nmodel: {9}\n";

    /**
     * Formatted separately, so its five indices restart at {0}, covering network through type.
     */
    private static final String STRING_FORMAT2 = "network: {0}"
            + "\npostalCode: {1}"
            + "\nstate: {2}"
            + "\ntimezone: {3}"
            + "\ntype: {4}\n";

    /**
     * Because the fields default to "", a fresh object prints empty values; a setter given null
     * makes MessageFormat print "null" instead.
     */
    private static final String BLANK = "";
    private String _address1 = BLANK;
    private String _address2 = BLANK;
    private String _city = BLANK;
    private String _clli = BLANK;
    private String _country = BLANK;
    private String _description = BLANK;
    private String _location = BLANK;
    private String _make = BLANK;
    private String _model = BLANK;
    private String _network = BLANK;
    private String _postalCode = BLANK;
    private String _state = BLANK;
    private String _tid = BLANK;
    private String _timezone = BLANK;
    private String _type = BLANK;
    /**
     * This field and every field below it, including the three booleans, are left out of toString.
     */
    private String _neStatus = BLANK;
    private String legacyTID = BLANK;
    private String installDate = BLANK;
    private String acceptanceDate = BLANK;
    private String designDBId = BLANK;
    /**
     * Defaults to false until one of the setters runs.
     */
    private boolean isGateWay;
    private boolean isViaOSC;
    private String phone = BLANK;
    private String region = BLANK;
    private String legacyFacility = BLANK;
    private String market = BLANK;
    private String makeModelType = BLANK;
    private String softwareLoad = BLANK;
    private String routerId = BLANK;
    private String nodeId = BLANK;
    private boolean isVerified;
    private String opc = BLANK;
    private String opcLocation = BLANK;
    private String osiSystemId = BLANK;
    private String osiAddress = BLANK;
    private String viaMI = BLANK;
    /**
     * Created empty in the constructor and handed out directly by getNedIpDOs, so callers' changes
     * to it show up in toString.
     */
    private List<NedIpDO> _nedIpDOs;

    /**
     * The only constructor; every field other than tid and the empty address list keeps its
     * declared default.
     */
    public NedDO(String tid) {
        _nedIpDOs = new ArrayList<NedIpDO>();
        this.setTid(tid);
    }

    public String getAddress1() {
        return _address1;
    }

    public void setAddress1(String address1) {
        _address1 = address1;
    }

    public String getAddress2() {
        return _address2;
    }

    public void setAddress2(String address2) {
        _address2 = address2;
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String city) {
        _city = city;
    }

    public String getClli() {
        return _clli;
    }

    public void setClli(String clli) {
        _clli = clli;
    }

    public String getCountry() {
        return _country;
    }

    public void setCountry(String country) {
        _country = country;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        _location = location;
    }

    public String getMake() {
        return _make;
    }

    public void setMake(String make) {
        _make = make;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        _model = model;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<NedIpDO> getNedIpDOs() {
        return _nedIpDOs;
    }

    /**
     * ArrayList accepts duplicates and null; a null entry makes toString throw
     * NullPointerException when it prints the list.
     */
    public void addNedIpDO(NedIpDO nedIpDO) {
        this.getNedIpDOs().add(nedIpDO);
    }

    public String getNetwork() {
        return _network;
    }

    public void setNetwork(String network) {
        _network = network;
    }

    public String getPostalCode() {
        return _postalCode;
    }

    public void setPostalCode(String postalCode) {
        _postalCode = postalCode;
    }

    public String getState() {
        return _state;
    }

    public void setState(String state) {
        _state = state;
    }

    public String getTid() {
        return _tid;
    }

    public void setTid(String tid) {
        _tid = tid;
    }

    public String getTimezone() {
        return _timezone;
    }

    public void setTimezone(String timezone) {
        _timezone = timezone;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(100);
        // Example: with tid "T1" and everything else left at its default, msg1 starts "NedDO -
        // tid: T1\naddress1: \naddress2: " and each line ends in "\n", not the platform separator.
        String msg1 =
                MessageFormat.format(STRING_FORMAT1,
                        new Object[]{
                                this.getTid(),
                                this.getAddress1(),
                                this.getAddress2(),
                                this.getCity(),
                                this.getClli(),
                                this.getCountry(),
                                this.getDescription(),
                                this.getLocation(),
                                this.getMake(),
                                this.getModel(),
                        });

        String msg2 =
                MessageFormat.format(STRING_FORMAT2,
                        new Object[]{
                                this.getNetwork(),
                                this.getPostalCode(),
                                this.getState(),
                                this.getTimezone(),
                                this.getType(),
                        });

        // The address blocks follow the two formatted sections, in insertion order.
        buffer.append(msg1).append(msg2);
        Iterator<NedIpDO> iterator = this.getNedIpDOs().iterator();
        while (iterator.hasNext()) {
            NedIpDO nedIpDo = iterator.next();
            buffer.append(nedIpDo.toString());
        }
        return buffer.toString();
    }

    public void setNEStatus(String neStatus) {
        _neStatus = neStatus;
    }

    public String getNEStatus() {
        return _neStatus;
    }

    public String getLegacyTID() {
        return legacyTID;
    }

    public void setLegacyTID(String legacyTID) {
        this.legacyTID = legacyTID;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getAcceptanceDate() {
        return acceptanceDate;
    }

    public void setAcceptanceDate(String acceptanceDate) {
        this.acceptanceDate = acceptanceDate;
    }

    public String getDesignDBId() {
        return designDBId;
    }

    public void setDesignDBId(String designDBId) {
        this.designDBId = designDBId;
    }

    public boolean isGateWay() {
        return isGateWay;
    }

    /**
     * Boolean form of the setter; the int overload below converts its argument first.
     */
    public void setIsGateWay(boolean isGateWay) {
        this.isGateWay = isGateWay;
    }

    /**
     * Zero maps to false and any other value maps to true, so 1, -1 and 2 all set the flag.
     */
    public void setIsGateWay(int isGateWay) {
        this.isGateWay = isGateWay != 0;
    }

    public boolean isViaOSC() {
        return isViaOSC;
    }

    /**
     * This flag has only an int setter: 0 gives false and anything else gives true.
     */
    public void setIsViaOSC(int viaOSC) {
        isViaOSC = viaOSC != 0;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLegacyFacility() {
        return legacyFacility;
    }

    public void setLegacyFacility(String facility) {
        legacyFacility = facility;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getMakeModelType() {
        return makeModelType;
    }

    public void setMakeModelType(String makeModelType) {
        this.makeModelType = makeModelType;
    }

    public String getSoftwareLoad() {
        return softwareLoad;
    }

    public void setSoftwareLoad(String softwareLoad) {
        this.softwareLoad = softwareLoad;
    }

    public String getRouterId() {
        return routerId;
    }

    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    /**
     * Same mapping as the gateway flag: 0 gives false and any other int gives true.
     */
    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified != 0;
    }

    public String getOpc() {
        return opc;
    }

    public void setOpc(String opc) {
        this.opc = opc;
    }

    public String getOpcLocation() {
        return opcLocation;
    }

    public void setOpcLocation(String opcLocation) {
        this.opcLocation = opcLocation;
    }

    public String getOsiSystemId() {
        return osiSystemId;
    }

    public void setOsiSystemId(String osiSystemId) {
        this.osiSystemId = osiSystemId;
    }

    public String getOsiAddress() {
        return osiAddress;
    }

    public void setOsiAddress(String osiAddress) {
        this.osiAddress = osiAddress;
    }

    public String getViaMI() {
        return viaMI;
    }

    public void setViaMI(String viaMI) {
        this.viaMI = viaMI;
    }
}
