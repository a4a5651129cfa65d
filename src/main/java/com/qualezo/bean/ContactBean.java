/*
 * Holds a contact's name, hxid, nick and photo strings and prints all four through toString.
 */
package com.qualezo.bean;

public class ContactBean {

  private String name;
  private String hxid;
  private String nick;
  private String photo;

  public ContactBean() {
  }

  /**
   * Copies the single name into hxid and nick as well, so all three start out equal while photo
   * stays null; for example new ContactBean("a") reports name, hxid and nick all as a.
   */
  public ContactBean(String name) {
    this.name = name;
    this.hxid = name;
    this.nick = name;
  }

  public String getHxid() {
    return hxid;
  }

  public String getName() {
    return name;
  }

  public String getNick() {
    return nick;
  }

  public String getPhoto() {
    return photo;
  }

  public void setHxid(String hxid) {
    this.hxid = hxid;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  @Override
  public String toString() {
    return "UserInfoAPP{" +
        "name='" + name + '\'' +
        ", hxid='" + hxid + '\'' +
        ", nick='" + nick + '\'' +
        ", photo='" + photo + '\'' +
        '}';
  }
}
