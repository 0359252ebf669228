/*
 * Wraps a native water-ripple context: the constructor creates it, the amplitude, ripple and speed
 * accessors pass lxCntx to native calls, and Destroy releases it and clears the handle.
 */
package com.briviLio.lxFilter;

public class lxFilterWaterRipple extends lxFilter {
	private native long		ntvCreate();
	private native void		ntvDestroy(long pCntx);
	
	private native int		ntvAddSpeed(long pCntx,float speed);
	private native int		ntvSetAmplitude(long pCntx,float fAmplitude);
	private native float		ntvGetAmplitude(long pCntx);
	private native int		ntvSetRipple(long pCntx,float fRipple);
	private native float		ntvGetRipple(long pCntx);
	private native float		ntvGetSpeed(long pCntx);
	
	public lxFilterWaterRipple(){
		super();
		lxCntx = ntvCreate();
	}
	
	public void Destroy(){
		ntvDestroy(lxCntx);
		lxCntx = 0;
	}
	
	/**
	 * There is no speed setter: speed changes only through addSpeed, and getSpeed reads it back.
	 * The int returned comes straight from the native call.
	 */
	public int addSpeed(float speed){
		return ntvAddSpeed(lxCntx,speed);
	}
	
	public int setAmplitude(float amplitude){
		return ntvSetAmplitude(lxCntx,amplitude);
	}
	
	public float getAmplitude(){
		return ntvGetAmplitude(lxCntx);
	}
	
	public int setRipple(float ripple){
		return ntvSetRipple(lxCntx,ripple);
	}
	
	public float getRipple(){
		return ntvGetRipple(lxCntx);
	}
	
	public float getSpeed(){
		return ntvGetSpeed(lxCntx);
	}
}
