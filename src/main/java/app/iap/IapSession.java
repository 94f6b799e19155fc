/*
 * Empty abstract type that IapService.getSession returns; it declares no members.
 */
package app.iap;

public abstract class IapSession {

}
