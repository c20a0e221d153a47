/*
 * Wraps a native library behind a Java handle. Loading the class loads the JNI library and runs
 * nativeInit once, and each constructor call runs nativeSetup. Channel values passed to setChannel
 * are turned into bytes by encode, and finalization runs nativeFinalize.
 */
package com.dalmera.paperplane;

public class PaperPlaneModel {
	private long mNativeModelObj;
	
	static {
        System.loadLibrary("paperplane_jni");
        nativeInit();
    }
	
    public PaperPlaneModel(){
    	this.nativeSetup();
    }
    
    @Override
    protected void finalize() {
        nativeFinalize();
    }
	
    public native int getMinBufferSize();
    public native int encode(byte[] in_buffer);
    //通道 1-orientation
    public native void setChannel(int chan,int value);
    
    public native void connect();
    public native void disconnect();
    /**
     * 为JNI层的java类PaperPlaneModel设置obj
     */
    private final native void nativeSetup();
    private final native void nativeFinalize();
    /**
     * 做一些初始化
     */
    private static final native void nativeInit();
}
