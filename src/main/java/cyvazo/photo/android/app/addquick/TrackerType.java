package cyvazo.photo.android.app.addquick;

//TrackerType.java - 애널리틱스 트래커 종류 : 앱, 글로벌, ecommerce 트래커 
public enum TrackerType
{
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	APP_TRACKER, // 하나의 앱에 대한 트래커
	GLOBAL_TRACKER, // 여러개의 트래커에 대한 글로벌 트래커
	ECOMMERCE_TRACKER
	// 구매 상품에 관한 트랙킹 트래커
}
