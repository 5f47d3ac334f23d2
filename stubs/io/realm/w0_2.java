/* Stand-in for the Realm-generated proxy interface that Token implements
 * (io.realm.<package>_TokenRealmProxyInterface, shortened in the code): its field accessors. */
package io.realm;

public interface w0_2 {
    String b();
    void a(String token);
}
