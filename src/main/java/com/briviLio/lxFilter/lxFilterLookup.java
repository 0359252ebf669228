/*
 * Wraps a native lookup filter: each constructor creates the native context from a Bitmap, or from
 * null, and keeps it in lxCntx. The getter and setters forward that handle to native calls, and
 * Destroy releases it.
 */
package com.briviLio.lxFilter;

import android.graphics.Bitmap;

public class lxFilterLookup extends lxFilter {
	
	private native long		ntvCreate(Bitmap bmp);
	private native void		ntvDestroy(long pCntx);
	
	private native int		ntvSetVl(long pCntx,float vl);
	private native float		ntvGetVl(long pCntx);
	private native int		ntvSetBitmap(long pCntx,Bitmap bmp);
	
	public lxFilterLookup(Bitmap bmp){
		super();
		lxCntx = ntvCreate(bmp);
	}
	
	public lxFilterLookup(){
		super();
		lxCntx = ntvCreate(null);
	}
	
	public void Destroy(){
		ntvDestroy(lxCntx);
		// After release the handle is cleared, so later calls on this object pass 0 instead of the
		// freed context.
		lxCntx = 0;
	}
	
	public float getVl(){
		return ntvGetVl(lxCntx);
	}
	
	public int setVl(float vl){
		return ntvSetVl(lxCntx,vl);
	}
	
	public int setBitmap(Bitmap bmp){
		return ntvSetBitmap(lxCntx,bmp);
	}
}
