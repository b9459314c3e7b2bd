/*
 * Declares an empty package-private subclass of BaseApi that adds no members.
 */
package com.mm.mediasdk;

import com.mm.base.BaseApi;

final class MediaApi extends BaseApi {

}
