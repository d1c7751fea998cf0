/*
 * Supplies the current user's name, account id and session token.
 */
package sdk.core.callback;

public interface AccountInfoProvider {

    public String getUserName();

    public String getAccountId();

    public String getToken();
}
