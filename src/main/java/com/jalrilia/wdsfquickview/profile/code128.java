/*
 * Renders text as black-and-white Android bitmaps through ZXing. createBarCode accepts a QR or
 * Code 128 format, encodes with hints and copies every matrix module to one pixel, returning null
 * if encoding fails. createBarcodeBitmap percent-encodes the text, encodes Code 128 one row high
 * and stretches each column to the requested height, and it lets encoding errors reach the caller.
 * generateMatrix builds a square QR matrix with the writer's default hints.
 */
package com.jalrilia.wdsfquickview.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

class code128 {

    private static BitMatrix generateMatrix(String contents, int size) throws WriterException {

        return new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size);
    }

        /**
         * Parameters arrive as height then width but are passed to encode as width then height.
         * Any format other than QR_CODE or CODE_128 throws a RuntimeException, which the
         * WriterException catch does not stop.
         */
        public static Bitmap createBarCode(String contents,BarcodeFormat type,int imageHeight,int imageWidth){

            try {
                //generate code
                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                // Sets the lowest QR error-correction level, and a margin of 2 for the quiet zone
                // the writer leaves around the code.
                hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                hintMap.put(EncodeHintType.MARGIN, 2);
                //generate matrix
                Writer writer;
                if(type==BarcodeFormat.QR_CODE)
                    writer = new QRCodeWriter();
                else if(type==BarcodeFormat.CODE_128)writer = new Code128Writer();
                else throw new RuntimeException("Format Not supported.");

                BitMatrix matrix = writer.encode(contents, type, imageWidth,imageHeight,hintMap);
                //generate bitmap
                int height = matrix.getHeight();
                int width = matrix.getWidth();

                //create bitmap
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                for(int x=0;x<width;x++){
                    for(int y=0;y<height;y++){
                        bitmap.setPixel(x,y, matrix.get(x,y)?Color.BLACK:Color.WHITE);
                    }
                }
                return bitmap;
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return null;
        }




    public Bitmap createBarcodeBitmap(String data, int dimension, int barcodeHeight) throws WriterException {


        // Percent-encodes characters outside the URI-safe set, so a space becomes %20 and the
        // barcode holds the encoded text.
        data = Uri.encode(data);


        //Encode with a height of one row; each column is stretched to barcodeHeight below.
        final BitMatrix result = new MultiFormatWriter().encode(data, BarcodeFormat.CODE_128, dimension, 1);

        final int width = result.getWidth();
        final Bitmap bitmap = Bitmap.createBitmap(width, barcodeHeight, Bitmap.Config.ARGB_8888);

        //loop through all the columns
        for (int x = 0; x < width; x++) {
            //fill the whole column with the color of its single row

            int[] pixels = new int[barcodeHeight];
            // Column x takes the colour of row 0, the only row in the matrix.
            Arrays.fill(pixels,result.get(x, 0) ? Color.BLACK : Color.WHITE);

            // Stride 1 and width 1 write the pixels array down the single column x, from y 0 to
            // barcodeHeight-1.
            bitmap.setPixels(pixels, 0, 1, x, 0, 1, barcodeHeight);

        }

        return bitmap;
    }



    }
