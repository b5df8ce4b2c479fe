/*
 * Asks header parsers, in list order, for an image's orientation or type and returns the first
 * answer that is not the unknown value: -1 for orientation and ImageType.UNKNOWN for type. Each
 * public method takes one kind of source, a file descriptor rewinder, an InputStream or a
 * ByteBuffer, and wraps it in a callback that returns the source to its start after every attempt,
 * so each parser and the caller read from the beginning. runParsers and runTypeParsers hold the
 * shared first-answer loop.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ArrayPool;

import stream.RecyclableBufferedInputStream;

import util.ByteBufferUtil;

public abstract class ImageHeaderParserUtils {
    private interface OrientationParser {
        int parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeParser {
        ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Each parser gets a fresh reader: rewindAndGet puts the descriptor at its start, and a new
     * FileInputStream is read through a buffered stream that borrows arrays from byteArrayPool.
     * Afterwards the buffer is released and the descriptor rewound again.
     */
    public static int getOrientation(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder2 = parcelFileDescriptorRewinder;
        return runParsers(list, new OrientationParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                int orientation;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder2.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.getOrientation(bufferedStream, byteArrayPool);
                } catch (Throwable th) {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    // Rewinding before rethrowing leaves the descriptor at its start even when a
                    // parser fails; the exception still ends the search.
                    parcelFileDescriptorRewinder2.rewindAndGet();
                    throw th;
                }
                bufferedStream.release();
                parcelFileDescriptorRewinder2.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        // A null stream gives -1 without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        // reset is needed between parsers, so a stream without mark support is wrapped in a
        // buffered stream that has it.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        final InputStream inputStream2 = inputStream;
        final ArrayPool byteArrayPool2 = byteArrayPool;
        // The read limit 5242880 is 5 × 1024 × 1024 bytes; by the InputStream contract, reset may
        // fail once a parser has read further than that past the mark.
        inputStream.mark(5242880);
        return runParsers(list, new OrientationParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream2, byteArrayPool2);
                } finally {
                    // Reset in finally, on success or exception, so the next parser and the caller
                    // start at the mark.
                    inputStream2.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        final ByteBuffer byteBuffer2 = byteBuffer;
        return runParsers(list, new OrientationParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer2, byteArrayPool);
                } finally {
                    // Rewound in finally so the next parser and the caller read the buffer from
                    // its start.
                    ByteBufferUtil.rewind(byteBuffer2);
                }
            }
        });
    }

    /**
     * Stops at the first answer other than -1: if the first parser returns -1 and the second
     * returns 6, the result is 6 and later parsers never run. An empty list or all -1 answers give
     * -1; an IOException from a parser propagates and ends the loop.
     */
    private static int runParsers(List<ImageHeaderParser> list, OrientationParser orientationParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = orientationParser.parse((ImageHeaderParser) list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Uses the same reopen, release and rewind cycle per parser as the descriptor form of
     * getOrientation; the pool only feeds the buffered stream, since getType takes none.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder2 = parcelFileDescriptorRewinder;
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder2.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.getType(bufferedStream);
                } catch (Throwable th) {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder2.rewindAndGet();
                    throw th;
                }
                bufferedStream.release();
                parcelFileDescriptorRewinder2.rewindAndGet();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        final InputStream inputStream2 = inputStream;
        // Same 5 × 1024 × 1024 byte mark, so each parser can be followed by reset.
        inputStream.mark(5242880);
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final ByteBuffer byteBuffer2 = byteBuffer;
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer2);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer2);
                }
            }
        });
    }

    /**
     * Returns the first type other than UNKNOWN in list order, skipping later parsers; an empty
     * list or all UNKNOWN answers give UNKNOWN, and parser exceptions propagate.
     */
    private static ImageHeaderParser.ImageType runTypeParsers(List<ImageHeaderParser> list, TypeParser typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = typeParser.parse((ImageHeaderParser) list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
