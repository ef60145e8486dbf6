package app.config;

/**
 * Only name and phone can be read back. The other values are stored but this class has no getter
 * for them.
 */
public class ClientInfo {
    private String name;
    private String code;
    private String email;
    private String phone;
    private String address;
    private int age;
    public ClientInfo(String clientName,String clientCode,String emailAddr,String mobileNo,String address,int age){
        this.name = clientName;
        this.code = clientCode;
        this.email = emailAddr;
        this.phone = mobileNo;
        this.address = address;
        this.age = age;
    }

    public String getPhone() { return phone; }

    public String getName() {
        return name;
    }
}
