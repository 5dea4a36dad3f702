package com.cyroza.engine.security;

// AVLScanOption - scan options for APK package
// scanCategoryOption defaults to 0x3FFF
public final class AVLScanOption 
{
    // scan mode
    private int    scanMode;
    
    // scan category option
    private int    scanCategoryOption = 0x3FFF;

    // scan output result option
    private int    scanOutputOption;
    
    // want scan range
    private int    scanRange;

    /**
     * getter for scanMode
     * @return scanMode
     */
    public final int getScanMode()
    {
        return this.scanMode;
    }

    /**
     * setter for scanMode
     * @param value - want to set
     */
    public final void setScanMode(int value)
    {
        this.scanMode = value;
    }

    /**
     * getter for scanCategoryOption
     * @return scanCategoryOption
     */
    public final int getScanCategoryOption()
    {
        return this.scanCategoryOption;
    }

    /**
     * setter for scanCategoryOption
     * @param value - want to set
     */
    public final void setScanCategoryOption(int value)
    {
        this.scanCategoryOption = value;
    }

    /**
     * getter for scanOutputOption
     * @return scanOutputOption
     */
    public final int getScanOutputOption()
    {
        return this.scanOutputOption;
    }

    /**
     * setter for scanOutputOption
     * @param value - want to set
     */
    public final void setScanOutputOption(int value)
    {
        this.scanOutputOption = value;
    }

    /**
     * getter for scanRange
     * @return scanRange
     */
    public final int getScanRange()
    {
        return this.scanRange;
    }

    /**
     * setter for scanRange
     * @param value - want to set
     */
    public final void setScanRange(int value)
    {
        this.scanRange = value;
    }
    
    // MD5 of the hex forms of scanMode, scanCategoryOption and scanOutputOption
    public final String getOptionHash() {
    	StringBuilder builder = new StringBuilder();
    	builder.append(Integer.toHexString(scanMode));
    	builder.append(Integer.toHexString(scanCategoryOption));
    	builder.append(Integer.toHexString(scanOutputOption));
    	return AVLA.getInstance().getStringMD5(builder.toString(), 32);
    }
} /* end class */
