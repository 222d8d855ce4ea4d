/*
 * Carries a license record across Android process boundaries as a Parcelable. writeToParcel
 * flattens the version and status bytes, twelve strings and an extras Bundle in one fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order through the
 * setters. The remaining methods are plain getters and setters over the fields.
 */
package com.honeywell.licenseservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LicenseParcel implements Parcelable{
  private String licenseName;
  private String description;
  private String vendor;
  private byte status;
  private byte version;
  private String issuer;
  private String owner;
  private String customerName;
  private String signature;
  private String activationCode;
  private Bundle extras;
  private String expiry;
  private String licenseId;
  private String product;
  private String deviceId;
  /**
   * Each field is first given a default and then replaced by the value read from the parcel. Reads
   * are positional, so this sequence must mirror writeToParcel exactly, or every later field
   * shifts into the wrong slot.
   */
  public LicenseParcel(Parcel parcel){
    licenseName = "";
    description = "";
    vendor = "";
    status = 0;
    version = 1;
    issuer = "";
    owner = "";
    customerName = "";
    signature = "";
    activationCode = "";
    extras = new Bundle();
    expiry = "";
    licenseId = "";
    product= "";
    deviceId="";
    // Version and then status are read as single bytes, matching the two writeByte calls that open
    // writeToParcel.
    setVersion(parcel.readByte());
    setStatus(parcel.readByte());
    setActivationCode(parcel.readString());
    setDeviceId(parcel.readString());
    setCustomerName(parcel.readString());
    setLicenseId(parcel.readString());
    setProduct(parcel.readString());
    setExpiry(parcel.readString());
    // Extras sits between expiry and signature in the stream, so moving it on only one side
    // corrupts every read after it.
    setExtras(parcel.readBundle());
    setSignature(parcel.readString());
    setIssuer(parcel.readString());
    setOwner(parcel.readString());
    setVendor(parcel.readString());
    setLicenseName(parcel.readString());
    setDescription(parcel.readString());
  }

  public byte getVersion() {
    return version;
  }

  public void setVersion(byte status) {
    this.version = status;
  }

  public byte getStatus() {
    return status;
  }

  public void setStatus(byte status) {
    this.status = status;
  }

  public String getActivationCode() {
    return activationCode;
  }

  public void setActivationCode(String activationCode) {
    this.activationCode = activationCode;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }


  public String getLicenseId() {
    return licenseId;
  }

  public void setLicenseId(String licenseId) {
    this.licenseId = licenseId;
  }

  public String getProduct() {
    return product;
  }

  public void setProduct(String product) {
    this.product = product;
  }

  public String getExpiry() {
    return expiry;
  }

  public void setExpiry(String expiry) {
    this.expiry = expiry;
  }

  public Bundle getExtras() {

    return extras;
  }

  /**
   * Adds to whatever Bundle extras holds at the moment, so after a setExtras call the value lands
   * in the Bundle passed there.
   */
  public void  putExtra(String name, String value){
    extras.putString(name, value);
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public String getIssuer() {
    return issuer;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getVendor() {
    return vendor;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public String getLicenseName() {
    return licenseName;
  }

  public void setLicenseName(String licenseName) {
    this.licenseName = licenseName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public int describeContents() {
    // Returning 0 reports that no file descriptors are among the contents.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order is the wire format shared with the Parcel constructor, so a new field must
    // be added at the same position in both.
    dest.writeByte(version);
    dest.writeByte(status);
    dest.writeString(activationCode);
    dest.writeString(deviceId);
    dest.writeString(customerName);
    dest.writeString(licenseId);
    dest.writeString(product);
    dest.writeString(expiry);
    dest.writeBundle(extras);
    dest.writeString(signature);
    dest.writeString(issuer);
    dest.writeString(owner);
    dest.writeString(vendor);
    dest.writeString(licenseName);
    dest.writeString(description);
  }

  /**
   * Android looks up this static field by the name CREATOR to rebuild instances, for example when
   * a LicenseParcel arrives in an Intent extra or a binder call.
   */
  public static final Parcelable.Creator<LicenseParcel> CREATOR = new Parcelable.Creator<LicenseParcel>()
  {

    // recreates a LicenseParcel from the parcel
    @Override
    public LicenseParcel createFromParcel(final Parcel parcel)
    {
      return new LicenseParcel(parcel);
    }

    // returns an array of the class
    @Override
    public LicenseParcel[] newArray(final int size)
    {
      // Lets the framework allocate typed arrays when it unparcels arrays of this type.
      return new LicenseParcel[size];
    }
  };
}
