/*
 * The three kinds of share: Sms, Link and Other.
 */
package com.qihoo.explorer.cloud;

enum ShareType
{
  Sms,
  Link,
  Other
}
