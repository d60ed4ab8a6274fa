/*
 * Wraps a native library through JNI: the constructor creates two native engines and keeps their
 * handles as longs, and every search or stop call passes both handles back to native code. Each
 * engine is freed only by its own release method, and the handle fields keep their values after
 * release.
 */
package com.evvivo.tuxedocatdarksangochess;

public class ailib {
    public native long createai3();

    public ailib(){
        ai3Handle = createai3();
        aiHalfHandle = createaihalf();
    }

    public native long createaihalf();

    /**
     * Frees only the ai3 engine; aiHalfHandle needs releaseAiHalf separately.
     */
    public void releaseAi3(){
        destroyai3(ai3Handle);
    }

    public native void destroyai3(long ai3handle);

    public void  releaseAiHalf(){
        destroyaihalf(aiHalfHandle);
    }

    public native void destroyaihalf(long ai3handle);

    /**
     * Returns whatever string the native search produces for the board string, bounded by
     * maxThinkTime.
     */
    public String searchMove(String currboard,int maxThinkTime) {
        return doAI(currboard,ai3Handle,aiHalfHandle,maxThinkTime);
    }

    public native String doAI(String currboard , long ai3Handle,long aiHalfHandle,int maxThinkTime);

    public String searchMoveEasy(String currboard,int moveIt){
        return doAIEasy(currboard,ai3Handle,aiHalfHandle,moveIt);
    }
    public native String doAIEasy(String currboard , long ai3Handle,long aiHalfHandle,int moveIt);

    /**
     * Passes 1 as the stopThinking flag to the native engines.
     */
    public void stopAi(){
        doAIStop(ai3Handle,aiHalfHandle,1);
    }

    public native void doAIStop(long ai3Handle,long aiHalfHandle,int stopThinking);

    public long ai3Handle;
    public long aiHalfHandle;

    static {
        // Runs once when the class is initialised, before any native method can be called; a
        // missing library throws UnsatisfiedLinkError.
        System.loadLibrary("sangoai");
    }

}
