/*
 * Decodes a binary animation from an input stream in the constructor and replays it as color
 * frames on a background thread. The constructor reads a little-endian header (version, device
 * type, device, frame count), then each frame's duration and colors, and builds an Animation1D or
 * Animation2D. Any read failure logs the step that failed and leaves no animation. start launches
 * a thread that walks the frames in order, hands each matrix to the listener and sleeps for the
 * frame's duration. It repeats until stop sets the flag and interrupts the thread.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

import android.util.Log;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.dynamicEffects.ChromaFrameGenerator;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChromaFileReaderFrameGenerator extends ChromaFrameGenerator  {


    /**
     * Stays null unless the whole file parsed, in which case the playback runnable exits at once.
     */
    AnimationBase animation = null;
    /**
     * Volatile, so the playback thread sees the write from stop without further locking. It is
     * checked before each frame and after each full pass.
     */
    private volatile boolean forceStop = false;
    private Thread animationThread;
    Runnable animationRunnable = ()->{

        if (animation == null) {
            return;
        }
        // The frame count is read once. Frames replay in index order and wrap back to 0 after the
        // last one.
        int frameCount = animation.getFrameCount();
        while(!forceStop)
        {
            for(int i = 0; (i < frameCount) && (!forceStop); i++)
            {
                // Both the reference and its target are checked on every frame, so a frame is
                // skipped rather than failing when no listener is set. The third argument is the
                // last entry of the inherited color array, or 0 when that array is null or empty.
                if(mlistener!=null && mlistener.get()!=null)
                {
                    int[][] matrix = animation.getColorFrames(i);
                    mlistener.get().onChromaFrameGenerated(chromaDevice,matrix,(mColors == null || mColors.length == 0) ? 0 : mColors[mColors.length-1]);
                }
                // frame duration is stored in seconds; wait at least 47 ms per frame
                long time =(long) (animation.getDuration(i)*1000);
                // For example, a 0.033-second duration gives 33 ms, which is raised to 47.
                if (time < 47) {
                    time = 47;
                }
                try {
                    // stop interrupts this sleep. The exception is caught here, and the forceStop
                    // checks then end both loops.
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(forceStop)break;
        }

    };

    public ChromaFileReaderFrameGenerator(ChromaDevice device, InputStream inputStream)
    {
        super(device,0,0,null);
        // result always names the read in progress, so the catch block can log which step failed.
        String result = "";
        // With no stream there is nothing to parse, animation stays null and playback does
        // nothing.
        if(inputStream==null)
        {
            if(inputStream!=null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        DataInputStream dataIO = null;
        try
        {

            dataIO = new DataInputStream(inputStream);

            // all integers in the file are little-endian
            result = "OpenAnimation: Failed to read version!";
            // Bytes are combined from low to high, so 01 00 00 00 reads as version 1.
            int version = dataIO.readUnsignedByte();
            version |= dataIO.readUnsignedByte() << 8;
            version |= dataIO.readUnsignedByte() << 16;
            version |= dataIO.readUnsignedByte() << 24;

            // Any other version is logged and the constructor returns early with no animation. The
            // finally block still runs.
            if(version != 1)
            {
                Log.e("","OpenAnimation: Unexpected version!");
                dataIO.close();
                inputStream.close();
                return;
            }

            result = "OpenAnimation: Failed to read deviceType!";
            int deviceTypeByte = dataIO.readUnsignedByte();
            result = "OpenAnimation: Unexpected DeviceType";
            // The range check comes before convert because convert indexes values(). An
            // out-of-range byte would otherwise throw an unchecked exception that the IOException
            // handler does not catch.
            if (deviceTypeByte >= EChromaSDKDeviceTypeEnum.values().length) {
                throw new IOException(result);
            }
            EChromaSDKDeviceTypeEnum deviceType = EChromaSDKDeviceTypeEnum.convert(deviceTypeByte);

            int b;
            int frameCount;
            // Ordinal 0 is DE_1D and 1 is DE_2D, following the enum's declaration order.
            switch(deviceType.ordinal()) {
                case 0:
                    Animation1D anim = new Animation1D();

                    result = "OpenAnimation: Failed to read device!";
                    b = dataIO.readUnsignedByte();
                    result = "OpenAnimation: Unexpected Device";
                    // The device byte is range-checked the same way before it is converted.
                    if (b >= EChromaSDKDevice1DEnum.values().length) {
                        throw new IOException(result);
                    }
                    anim.setDevice(EChromaSDKDevice1DEnum.convert(b));


                    result = "OpenAnimation: Failed to read frameCount!";
                    // A count whose top byte is 0x80 or more becomes negative, and the loop below
                    // then adds no frames.
                    frameCount = dataIO.readUnsignedByte();
                    frameCount |= dataIO.readUnsignedByte() << 8;
                    frameCount |= dataIO.readUnsignedByte() << 16;
                    frameCount |= dataIO.readUnsignedByte() << 24;

                    ArrayList<FChromaSDKColorFrame1D> frames = anim.getFrames();

                    for(int i = 0; i < frameCount; i++)
                    {
                        FChromaSDKColorFrame1D frame = new FChromaSDKColorFrame1D();


                        // The LED count is not stored in the file. It comes from the device read
                        // above, so that byte fixes the size of every frame's color block.
                        int leds = FChromaAnimationAPI.GetMaxLeds(anim.getDevice());

                        result = "OpenAnimation: Error detected reading duration!";
                        // The four shifted bytes occupy separate bit ranges, so XOR combines them
                        // exactly as OR does. The resulting bit pattern is then reinterpreted as a
                        // float.
                        float duration = Float.intBitsToFloat(dataIO.readUnsignedByte() ^ dataIO.readUnsignedByte() << 8 ^ dataIO.readUnsignedByte() << 16 ^ dataIO.readUnsignedByte() << 24);
                        frame.setDuration(duration);
                        result = "OpenAnimation: Error detected reading color data!";
                        int[] colors = new int[leds];
                        for(int k = 0; k < leds; k++)
                        {
                            // Each color is kept as the raw 32-bit little-endian int. Channels are
                            // extracted later through GetRed, GetGreen and GetBlue.
                            int i1 = dataIO.readUnsignedByte() | dataIO.readUnsignedByte() << 8 | dataIO.readUnsignedByte() << 16 | dataIO.readUnsignedByte() << 24;

                            colors[k] = i1;
                        }
                        frame.setColors(colors);

                        frames.add(frame);
                    }
                    // Assigned only after every frame has been read, so a truncated file leaves
                    // animation null rather than half filled.
                    this.animation = anim;
                    break;
                case 1:
                    Animation2D anim2d = new Animation2D();

                    result = "OpenAnimation: Failed to read device!";
                    b = dataIO.readUnsignedByte();
                    result = "OpenAnimation: Unexpected Device";
                    if (b >= EChromaSDKDevice2DEnum.values().length) {
                        throw new IOException(result);
                    }
                    anim2d.setDevice(EChromaSDKDevice2DEnum.convert(b));



                    result = "OpenAnimation: Failed to read frameCount!";
                    frameCount = dataIO.readUnsignedByte();
                    frameCount |= dataIO.readUnsignedByte() << 8;
                    frameCount |= dataIO.readUnsignedByte() << 16;
                    frameCount |= dataIO.readUnsignedByte() << 24;
                    ArrayList<FChromaSDKColorFrame2D> frames2d = anim2d.getFrames();

                    for(int i = 0; i < frameCount; i++)
                    {
                        FChromaSDKColorFrame2D frame = new FChromaSDKColorFrame2D();



                        // After the duration, each frame stores rows times columns colors, row by
                        // row.
                        int rows = FChromaAnimationAPI.GetMaxRow(anim2d.getDevice());
                        int cols = FChromaAnimationAPI.GetMaxColumn(anim2d.getDevice());
                        result = "OpenAnimation: Error detected reading duration!";
                        float duration = Float.intBitsToFloat(dataIO.readUnsignedByte() ^ dataIO.readUnsignedByte() << 8 ^ dataIO.readUnsignedByte() << 16 ^ dataIO.readUnsignedByte() << 24);
                        frame.setDuration(duration);
                        result = "OpenAnimation: Error detected reading color data!";
                        int[][] colors2D = new int[rows][cols];
                        for(int r = 0; r < rows; r++)
                        {
                            int[] colors = new int[cols];
                            for(int k = 0; k < cols; k++)
                            {
                                int i1 = dataIO.readUnsignedByte() | dataIO.readUnsignedByte() << 8 | dataIO.readUnsignedByte() << 16 | dataIO.readUnsignedByte() << 24;

                                colors[k] = i1;
                            }
                            colors2D[r] = colors;

                        }
                        frame.setColors(colors2D);
                        frames2d.add(frame);
                    }
                    this.animation = anim2d;
                    break;

            }
        }
        catch (IOException e)
        {
            // Logs the last step recorded in result. A read that runs past the end of the stream
            // also lands here.
            Log.e("io", result);
        }
        finally
        {
            // Both streams are closed whether parsing succeeded, failed or returned early.
            if (dataIO != null) {
                try {
                    dataIO.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public ChromaFrameGenerator start()
    {
        super.start();
        // The flag is cleared before the thread starts, so an earlier stop does not end the new
        // run at once. Each call creates a new thread.
        forceStop = false;
        animationThread = new Thread(animationRunnable);
        animationThread.start();

        return this;
    }

    @Override
    public void stop()
    {
        super.stop();
        // The flag is set before the interrupt. When the sleeping thread wakes, it sees the flag
        // and leaves both loops instead of moving to the next frame.
        forceStop = true;
        if(animationThread!=null) {
            animationThread.interrupt();
        }
    }

}
