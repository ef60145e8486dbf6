package app.data;

import io.realm.RealmObject;
import io.realm.a1_2;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * A service entry with dates, counts and a price. Getters delegate to accessors whose names give
 * no hint of the field: getNotes goes through w, getServiceGroup through t, getServiceType through
 * p, and getServiceName through a.
 */
public class ServiceRecord extends RealmObject implements a1_2 {

    private Date startDate;
    private Date endDate;
    private String limitText;
    private String provider;
    private String tariff;
    private String serviceGroup;
    private String serviceType;
    private String serviceName;
    private String notes;
    private String comment;
    private String serviceDesc;
    /**
     * code has no getX wrapper here. z is its read path.
     */
    private String code;
    private String location;
    private boolean active;
    private boolean required;
    /**
     * covered and price are nullable wrappers, unlike active and required. A null covered is a
     * third state separate from false, and getCovered or getPrice can return null.
     */
    private Boolean covered;
    private int quantityUsed;
    private Double price;
    /**
     * serviceDate is separate from the startDate/endDate range. No ordering between the three
     * dates is checked in this class.
     */
    private Date serviceDate;
    /**
     * The counts are plain ints that default to 0. The setters do not bound them, so negative
     * values are stored as given.
     */
    private int serviceCount;
    private int unitCount;
    private int visitCount;
    private int rank;

    /**
     * Context injection runs only for managed proxy instances.
     */
    public ServiceRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getRank() {
        return V0();
    }

    public Double getPrice() {
        return g0();
    }

    public Date getServiceDate() {
        return d();
    }

    public String getComment() {
        return u0();
    }

    public String getServiceDesc() {
        return U0();
    }

    public Date getStartDate() {
        return s0();
    }

    public int getQuantityUsed() {
        return Q();
    }

    public String getLocation() {
        return C0();
    }

    public String getTariff() {
        return W0();
    }

    /**
     * getNotes reads the notes field through w. The similarly named comment field is read through
     * u0 instead.
     */
    public String getNotes() {
        return w();
    }

    public String getServiceGroup() {
        return t();
    }

    public String getServiceType() {
        return p();
    }

    public String getServiceName() {
        return a();
    }

    public String getLimitText() {
        return X0();
    }

    public Boolean getCovered() {
        return B1();
    }

    public String getProvider() {
        return b0();
    }

    public Date getEndDate() {
        return t0();
    }

    public int getServiceCount() {
        return W();
    }

    public int getUnitCount() {
        return b1();
    }

    public int getVisitCount() {
        return S();
    }

    /**
     * isRequired uses c and isActive uses b. Other record classes use the same accessor names for
     * different fields.
     */
    public boolean isRequired() {
        return c();
    }

    public boolean isActive() {
        return b();
    }

    /**
     * Each updateX forwards directly to setX with no checks. Null dates, null text and negative
     * counts pass straight through.
     */
    public void updateComment(String comment) {
        setComment(comment);
    }

    public void updateServiceDesc(String serviceDesc) {
        setServiceDesc(serviceDesc);
    }

    public void updateStartDate(Date startDate) {
        setStartDate(startDate);
    }

    public void updateQuantityUsed(int quantityUsed) {
        setQuantityUsed(quantityUsed);
    }

    public void updateLocation(String location) {
        setLocation(location);
    }

    public void updateTariff(String tariff) {
        setTariff(tariff);
    }

    public void updateServiceGroup(String serviceGroup) {
        setServiceGroup(serviceGroup);
    }

    public void updateServiceType(String serviceType) {
        setServiceType(serviceType);
    }

    public void updateServiceName(String serviceName) {
        setServiceName(serviceName);
    }

    public void updateLimitText(String limitText) {
        setLimitText(limitText);
    }

    public void updateCovered(Boolean covered) {
        setCovered(covered);
    }

    public void updateProvider(String provider) {
        setProvider(provider);
    }

    public void updateActive(boolean active) {
        setActive(active);
    }

    public void updateEndDate(Date endDate) {
        setEndDate(endDate);
    }

    public void updateServiceCount(int serviceCount) {
        setServiceCount(serviceCount);
    }

    public void updateUnitCount(int unitCount) {
        setUnitCount(unitCount);
    }

    public void updateVisitCount(int visitCount) {
        setVisitCount(visitCount);
    }

    public void updateRank(int rank) {
        setRank(rank);
    }

    public void updatePrice(Double price) {
        setPrice(price);
    }

    public void updateServiceDate(Date serviceDate) {
        setServiceDate(serviceDate);
    }

    public void updateRequired(boolean required) {
        setRequired(required);
    }

    @Override
    public int V0() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public boolean c() {
        return required;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public Date d() {
        return serviceDate;
    }

    public void setServiceDate(Date serviceDate) {
        this.serviceDate = serviceDate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    @Override
    public Double g0() {
        return price;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setQuantityUsed(int quantityUsed) {
        this.quantityUsed = quantityUsed;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setCovered(Boolean covered) {
        this.covered = covered;
    }

    @Override
    public String z() {
        return code;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public void setServiceGroup(String serviceGroup) {
        this.serviceGroup = serviceGroup;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setLimitText(String limitText) {
        this.limitText = limitText;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public Date s0() {
        return startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String t() {
        return serviceGroup;
    }

    @Override
    public Date t0() {
        return endDate;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    @Override
    public String u0() {
        return comment;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String w() {
        return notes;
    }

    @Override
    public String a() {
        return serviceName;
    }

    @Override
    public Boolean B1() {
        return covered;
    }

    @Override
    public String C0() {
        return location;
    }

    @Override
    public int Q() {
        return quantityUsed;
    }

    @Override
    public int S() {
        return visitCount;
    }

    @Override
    public String U0() {
        return serviceDesc;
    }

    @Override
    public int W() {
        return serviceCount;
    }

    @Override
    public String W0() {
        return tariff;
    }

    @Override
    public String X0() {
        return limitText;
    }

    @Override
    public boolean b() {
        return active;
    }

    @Override
    public String b0() {
        return provider;
    }

    @Override
    public int b1() {
        return unitCount;
    }

    @Override
    public String p() {
        return serviceType;
    }
}
