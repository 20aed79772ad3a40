#!/bin/sh
# Stand-in for the backup folder's schedule_task.bat, which registers the Windows backup task:
# appends the arguments it was given to scheduled_tasks.txt beside it.
echo "$*" >> "$(dirname "$0")/scheduled_tasks.txt"
