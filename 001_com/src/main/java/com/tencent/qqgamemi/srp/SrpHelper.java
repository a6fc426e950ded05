/*
 * Package-private class in the srp package that declares no members.
 */
package com.tencent.qqgamemi.srp;

class SrpHelper
{
}
