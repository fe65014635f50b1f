package me.dm7.barcodescanner.zxing;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int borderAlpha = 0x7f030041;
        public static final int borderColor = 0x7f030042;
        public static final int borderLength = 0x7f030043;
        public static final int borderWidth = 0x7f030044;
        public static final int cornerRadius = 0x7f03008b;
        public static final int finderOffset = 0x7f0300b8;
        public static final int laserColor = 0x7f0300e7;
        public static final int laserEnabled = 0x7f0300e8;
        public static final int maskColor = 0x7f03013a;
        public static final int roundedCorner = 0x7f030187;
        public static final int shouldScaleToFill = 0x7f030198;
        public static final int squaredFinder = 0x7f0301ab;
        private attr() {
        }
    }

    public static final class color {
        public static final int viewfinder_border = 0x7f050083;
        public static final int viewfinder_laser = 0x7f050084;
        public static final int viewfinder_mask = 0x7f050085;
        private color() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 0x7f09000c;
        public static final int viewfinder_border_width = 0x7f09000d;
        private integer() {
        }
    }

    public static final class styleable {
        /**
         * Attributes of the BarcodeScannerView styleable, indexed by the
         * BarcodeScannerView_* offsets below.
         */
        public static final int[] BarcodeScannerView = {
                0x7f030041, 0x7f030042, 0x7f030043, 0x7f030044,
                0x7f03008b, 0x7f0300b8, 0x7f0300e7, 0x7f0300e8,
                0x7f03013a, 0x7f030187, 0x7f030198, 0x7f0301ab
        };
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#borderAlpha}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_borderAlpha = 0;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#borderColor}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_borderColor = 1;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#borderLength}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_borderLength = 2;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#borderWidth}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_borderWidth = 3;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#cornerRadius}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_cornerRadius = 4;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#finderOffset}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_finderOffset = 5;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#laserColor}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_laserColor = 6;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#laserEnabled}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_laserEnabled = 7;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#maskColor}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_maskColor = 8;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#roundedCorner}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_roundedCorner = 9;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#shouldScaleToFill}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        /**
         * <p>This symbol is the offset where the {@link me.dm7.barcodescanner.zxing.R.attr#squaredFinder}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         */
        public static final int BarcodeScannerView_squaredFinder = 11;
        private styleable() {
        }
    }
}
