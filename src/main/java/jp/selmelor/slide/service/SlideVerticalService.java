/*
 * Abstract layer over BaseService that adds no members.
 */
package jp.selmelor.slide.service;

import jp.selmelor.base.service.BaseService;

public abstract class SlideVerticalService extends BaseService {
}
