package com.evrinia.yueliao.module_dynamic.detail;

/**
 * Details of a post opened from a circle. DetailsActivity.startCircleDetailsActivityForResult
 * starts it with the same "DynamicBean" and "action_comment" extras as the plain details page,
 * which it shows in the same way.
 */
public class CircleDetailsActivity extends DetailsActivity {
}
