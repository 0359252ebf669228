/*
 * Base for the native filters: subclasses put their native context handle in lxCntx, and the
 * in-use flag is read and written through it.
 */
package com.briviLio.lxFilter;

public class lxFilter {

	private native boolean    ntvGetIsUse(long pCntx);
	private native void		ntvSetIsUse(long pCntx,boolean isUse);

	public long	lxCntx = 0;
	
	public boolean getIsUse(){
		return ntvGetIsUse(lxCntx);
	}
	
	public void setIsUse(boolean isUse){
		ntvSetIsUse(lxCntx,isUse);
	}
	
	static {
		System.loadLibrary("lxEglView");
	}

}
