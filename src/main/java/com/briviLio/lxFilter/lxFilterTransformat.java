/*
 * Wraps a native transform context: the constructor creates it, each public setter forwards its
 * arguments with lxCntx to one native call, and Destroy releases the context and clears the
 * handle. No transform values are kept on the Java side; every setting lives only in the native
 * context.
 */
package com.briviLio.lxFilter;

public class lxFilterTransformat extends lxFilter {
	private native long		ntvCreate();
	private native void		ntvDestroy(long pCntx);

	private native void		ntvSetContentMode(long pCntx,int iCm);
	private native void		ntvSetStMove(long pCntx,float x,float y);
	private native void		ntvSetStMoveDx(long pCntx,float xDx,float yDx);
	private native void 		ntvSetPtMove(long pCntx,float x,float y,float z);
	private native void		ntvSetPtMoveDx(long pCntx,float xDx,float yDx,float zDx);
	private native void		ntvSetScale(long pCntx, float iScale);
	private native void		ntvSetScaleDx(long pCntx, float fDx);
	private native void		ntvSetRotate(long pCntx,float fRotate);
	private native void		ntvSetRotateDx(long pCntx,float fRDx);
	private native void		ntvSetRoll(long pCntx,float fRoll);
	private native void		ntvSetMirror(long pCntx,boolean xMir,boolean yMir);
	private native void		ntvTurnMirror(long pCntx,boolean xMir,boolean yMir);

	
	/**
	 * The declaration order matches the native codes 0, 1, 2 listed in setContentMode, but the
	 * mapping there uses explicit cases, not ordinal().
	 */
	public static enum ContentMode {
		ScaleToFill,
		AspectFit,
		AspectFill;
	}
	
	public lxFilterTransformat(){
		super();
		lxCntx = ntvCreate();
	}
	
	public void Destroy(){
		ntvDestroy(lxCntx);
   		lxCntx = 0;
	}
	
	public void setContentMode(ContentMode cm){
		//lx_ScaleToFill,	0	缩放至填充，会变型，不会留黑边或裁剪
		//lx_AspsectFit,	1	适应，不会变型，可能会留黑边
		//lx_AspectFill,	2	充满， 不会变型，横向均匀裁剪而填满
		int iCm = 2;
		// A null cm throws NullPointerException at this switch. Every current constant has a case,
		// so the initial 2 only stays when the default branch is taken. Example: AspectFit sends
		// 1.
		switch (cm) {
			case AspectFill:
				iCm = 2;
				break;
			
			case AspectFit:
				iCm = 1;			
				break;
				
			case ScaleToFill:
				iCm = 0;
				break;
				
			default:
				break;
		}
		ntvSetContentMode(lxCntx, iCm);
	}
	
	/**
	 * Passes the code through unchecked; the enum overload shows 0, 1 and 2 as the known values.
	 */
	public void setContentMode(int icm){
		ntvSetContentMode(lxCntx, icm);
	}
	
	public void setStMove(float x,float y){
		ntvSetStMove(lxCntx, x, y);
	}
	
	public void setStMoveDx(float xDx,float yDx){
		ntvSetStMoveDx(lxCntx, xDx, yDx);
	}
	
	public void setPtMove(float x,float y,float z){
		ntvSetPtMove(lxCntx, x, y, z);
	}
	
	public void setPtMoveDx(float xDx,float yDx,float zDx){
		ntvSetPtMoveDx(lxCntx, xDx, yDx, zDx);
	}
	
	public void setScale(float scale){
		ntvSetScale(lxCntx, scale);
	}
	
	public void setScaleDx(float fDx){
		ntvSetScaleDx(lxCntx, fDx);
	}
	
	public void setRotate(float fRotate){
		ntvSetRotate(lxCntx,fRotate);
	}
	
	public void setRotateDx(float fRDx){
		ntvSetRotateDx(lxCntx,fRDx);
	}
	
	public void setRoll(float fRoll){
		ntvSetRoll(lxCntx,fRoll);
	}
	
	public void setMirror(boolean xMir,boolean yMir){
		ntvSetMirror(lxCntx,xMir,yMir);
	}
	
	public void turnMirror(boolean xMir,boolean yMir){
		ntvTurnMirror(lxCntx,xMir,yMir);
	}
}
