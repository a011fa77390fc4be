/*
 * Declares three callback methods that each take a single string argument.
 */
package com.telvinex.gftc;

public interface GFCallbackObject {    
	public void LoginCallback(String jsonSTR);    
	public void FbshareCallback(String jsonSTR);	
	public void MycardCallback(String jsonSTR);
}
