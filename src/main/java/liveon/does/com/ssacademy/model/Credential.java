/*
 * Holds a username and password pair; both fields stay public and writable.
 */
package liveon.does.com.ssacademy.model;

public class Credential {
    public String username;
    public String password;

    public Credential(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
