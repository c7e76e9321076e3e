/*
 * STAND-IN for JMDS (com.inzyme.jmds), the Windows DirectShow bridge, and its webcams:
 * the JMF push data source of a stand-in camera pin. Its stream delivers one frame per frame
 * period, like a camera; a JMF player that sets a transfer handler gets the frames pushed.
 */
package com.inzyme.jmds;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DSDataSource extends PushBufferDataSource {

    protected DSCapturePin pin;
    protected volatile boolean started = false;
    protected FrameStream stream = new FrameStream();
    protected PinFormatControl formatControl = new PinFormatControl();

    public DSDataSource(DSCapturePin pin) {
        this.pin = pin;
    }

    public String getContentType() {
        return ContentDescriptor.RAW;
    }

    public void connect() throws IOException {
        if (!pin.folder.isDirectory()) {
            throw new IOException("Camera folder not found: " + pin.folder);
        }
    }

    public void disconnect() {
        started = false;
    }

    public void start() throws IOException {
        if (started) {
            return;
        }
        started = true;
        if (stream.transferHandler != null) {
            // push the frames to the handler as long as the camera runs
            Thread pushThread = new Thread("Stand-in camera " + pin.folder) {
                public void run() {
                    while (started) {
                        stream.transferHandler.transferData(stream);
                    }
                }
            };
            pushThread.setDaemon(true);
            pushThread.start();
        }
    }

    public void stop() throws IOException {
        started = false;
    }

    public PushBufferStream[] getStreams() {
        return new PushBufferStream[] {stream};
    }

    public Object getControl(String controlType) {
        return FormatControl.class.getName().equals(controlType) ? formatControl : null;
    }

    public Object[] getControls() {
        return new Object[] {formatControl};
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    /**
     * The camera's video stream.
     */
    protected class FrameStream implements PushBufferStream {

        protected BufferTransferHandler transferHandler = null;
        protected long sequenceNumber = 0;

        public Format getFormat() {
            return pin.getActiveFormat();
        }

        /**
         * Waits for one frame period, then fills the buffer with the next frame.
         */
        public void read(Buffer buffer) throws IOException {
            try {
                Thread.sleep((long) (1000 / DSCapturePin.FRAME_RATE));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            VideoFormat format = (VideoFormat) pin.getActiveFormat();
            int[] data = pin.takeFrame(format.getSize());
            buffer.setData(data);
            buffer.setOffset(0);
            buffer.setLength(data.length);
            buffer.setFormat(format);
            buffer.setSequenceNumber(sequenceNumber++);
            buffer.setTimeStamp(System.nanoTime());
            buffer.setFlags(Buffer.FLAG_KEY_FRAME | Buffer.FLAG_LIVE_DATA | Buffer.FLAG_SYSTEM_TIME);
        }

        public void setTransferHandler(BufferTransferHandler transferHandler) {
            this.transferHandler = transferHandler;
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor(ContentDescriptor.RAW);
        }

        public long getContentLength() {
            return LENGTH_UNKNOWN;
        }

        public boolean endOfStream() {
            return false;
        }

        public Object[] getControls() {
            return new Object[0];
        }

        public Object getControl(String controlType) {
            return null;
        }
    }

    /**
     * Chooses among the formats of the pin.
     */
    protected class PinFormatControl implements FormatControl {

        public Format getFormat() {
            return pin.getActiveFormat();
        }

        public Format setFormat(Format format) {
            return pin.setActiveFormat(format);
        }

        public Format[] getSupportedFormats() {
            return pin.getFormats();
        }

        public boolean isEnabled() {
            return true;
        }

        public void setEnabled(boolean enabled) {
        }

        public java.awt.Component getControlComponent() {
            return null;
        }
    }
}
